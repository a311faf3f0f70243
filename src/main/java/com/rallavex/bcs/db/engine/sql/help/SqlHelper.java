/*
 * Abstract builder of SQL text for creating, dropping and querying tables and views and for
 * prepared inserts, assembled with String.format templates. Subclasses supply the dialect pieces:
 * column descriptions, partition and extra clauses, type mapping, per-column conversion and
 * optionally table naming. Names are inserted into the templates as given, without quoting. Drop
 * and create statements name objects through getTableName, while drop-partition, max-key and query
 * statements write schema.table from the Guid directly.
 */
package com.rallavex.bcs.db.engine.sql.help;

import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.sql.extra.CreateTableExtraInfo;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作sql语句
 *
 */
public abstract class SqlHelper {

    private static final Logger log = LoggerFactory.getLogger(SqlHelper.class);

    /**
     * Slots: view name, comma-separated select list, source table name.
     */
    protected static final String CREATE_VIEW_SQL_TMP = "CREATE OR REPLACE VIEW %s AS select %s from %s";

    /**
     * Slots: name, column list, partition clause, extra clause; an empty clause just leaves
     * spaces.
     */
    private static final String CREATE_TABLE_TMP = "CREATE TABLE IF NOT EXISTS %s (%s) %s %s";

    private static final String DROP_TABLE_TMP = "DROP TABLE IF EXISTS %s";

    private static final String DROP_VIEW_TMP = "DROP VIEW IF EXISTS %s";

    /**
     * Deletes rows whose primary key lies in an inclusive range; the statement ends with a
     * semicolon.
     */
    private static final String DROP_PARTITION_TMP = "DELETE FROM %s.%s WHERE %s >= %s and %s <= %s;";

    /**
     * Placeholders are JDBC '?' markers, one per column.
     */
    private static final String INSERT_DATA_PREPARE_SQL_TEMP = "INSERT INTO %s (%s) VALUES (%s)";

    private static final String QUERY_MAX_PRIMARY_KEY = "SELECT max(%s) FROM %s.%s";

    private static final String QUERY_SQL = "SELECT * FROM %s.%s";

    protected abstract List<BasicColumn> getCreateTableExtraColumns();

    protected abstract String getCreateTableColumnType();

    protected abstract String buildPartitionSql(List<BasicColumn> columns);

    /**
     * Maps a logical source type to the dialect's SQL type name.
     */
    protected abstract String getCastType(SourceTypeEnum sourceType);

    protected abstract String buildCreateTableExtraSql(CreateTableExtraInfo extraInfo);

    /**
     * Returns one select-list entry turning a table column into the view column, aliased with the
     * view column's name.
     */
    protected abstract String buildConvertSql(BasicColumn tableColumn, BasicColumn viewColumn);

    protected abstract String buildColumnDescSql(BasicTable table);


    /**
     * Assembles name, column description, partition clause and extra clause in that order into the
     * CREATE TABLE template.
     */
    public String buildCreateTableSql(BasicTable table, CreateTableExtraInfo extraInfo) {
        String tableName = getTableName(table.getGuid());
        String columnDesc = buildColumnDescSql(table);
        // A missing partition reaches buildPartitionSql as a one-element list holding null.
        String partitionDesc = buildPartitionSql(Collections.singletonList(table.getPartition()));
        String extraDesc = buildCreateTableExtraSql(extraInfo);
        return String.format(CREATE_TABLE_TMP, tableName, columnDesc, partitionDesc, extraDesc);
    }

    public String buildLoadDataSql(BasicTable table, UploadedModel uploadedModel) {
        // No shown dialect overrides this, so calling it throws INTERNAL_ERROR.
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    public String buildDropTableSql(Guid table) {
        return String.format(DROP_TABLE_TMP, getTableName(table));
    }

    public String buildDropViewSql(Guid view) {
        return String.format(DROP_VIEW_TMP, getTableName(view));
    }

    public String buildDropPartitionSql(BasicTable table, Pair<Long, Long> offset, String partitionValue) {
        Guid guid = table.getGuid();
        // The table must have a primary key, or getName() throws NullPointerException.
        String primaryKeyName = table.getPrimaryKey().getName();
        // E.g. offset (100, 199) on s.t with key id gives "DELETE FROM s.t WHERE id >= 100 and id
        // <= 199;".
        return String.format(DROP_PARTITION_TMP, guid.getSchema(), guid.getTable(), primaryKeyName, offset.getKey(),
                primaryKeyName, offset.getValue());
    }


    public String buildCreateViewSql(BasicTable table, BasicTable view) {
        String tableName = getTableName(table.getGuid());
        String viewName = getTableName(view.getGuid());
        String selectSql = buildSelectConvertSql(table.getColumns(), view.getColumns());
        return String.format(CREATE_VIEW_SQL_TMP, viewName, selectSql, tableName);
    }

    /**
     * Columns a and b with partition p give "INSERT INTO t (a,b,p) VALUES (?,?,?)"; the name is
     * the table part only, without schema.
     */
    public String buildPrepareInsertSql(final BasicTable table) {
        StringBuilder insertColumn = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (BasicColumn column : table.getColumns()) {
            insertColumn.append(column.getName()).append(",");
            values.append("?,");
        }
        // 带上partition字段
        if (null != table.getPartition()) {
            insertColumn.append(table.getPartition().getName()).append(",");
            values.append("?,");
        }
        // Removing the trailing commas needs at least one column or a partition; with neither,
        // deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        insertColumn.deleteCharAt(insertColumn.length() - 1);
        values.deleteCharAt(values.length() - 1);
        return String.format(INSERT_DATA_PREPARE_SQL_TEMP, table.getGuid().getTable(), insertColumn, values);
    }

    public String buildQueryMaxPrimaryKey(BasicTable table) {
        // Needs a primary key; the name is qualified as schema.table.
        return String.format(QUERY_MAX_PRIMARY_KEY, table.getPrimaryKey().getName(), table.getGuid().getSchema(),
                table.getGuid().getTable());
    }

    public String buildQuerySql(Guid guid) {
        return String.format(QUERY_SQL, guid.getSchema(), guid.getTable());
    }

    /**
     * Default name is the bare table part; the Presto dialect overrides it.
     */
    protected String getTableName(Guid guid) {
        return guid.getTable();
    }

    protected SourceTypeEnum getSourceType(BasicColumn column) {
        return SourceTypeEnum.getInstance(column.getType());
    }

    private String buildSelectConvertSql(List<BasicColumn> tableColumns, List<BasicColumn> viewColumns) {
        StringBuilder stringBuilder = new StringBuilder();
        // Columns are paired by position: extra table columns are ignored, but fewer table columns
        // than view columns fail. E.g. five table columns and three view columns convert only the
        // first three.
        if (tableColumns.size() < viewColumns.size()) {
            log.error("the size of tableColumn is not match the size of viewColumns");
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
        for (int i = 0; i < viewColumns.size(); i++) {
            stringBuilder.append(buildConvertSql(tableColumns.get(i), viewColumns.get(i))).append(",");
        }
        // The view must have at least one column, otherwise removing the trailing comma throws.
        return stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }


}
