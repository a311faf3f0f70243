/*
 * Builds PostgreSQL DDL and view SQL on top of the templates in SqlHelper. Drop statements cascade
 * to dependent objects. Table column lists get a serial primary key first, typed data columns next
 * and the partition column last. View columns are produced by CASE expressions that test a
 * column's text form against a regular expression before casting it, so a value that does not fit
 * the target type becomes null instead of making the cast raise an error.
 */
package com.rallavex.bcs.db.engine.sql.help;

import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.sql.extra.CreateTableExtraInfo;
import com.rallavex.bcs.db.engine.sql.model.PartitionColumn;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 操作sql语句
 *
 */
public class PostgresSqlHelper extends SqlHelper {

    /**
     * PostgreSQL's auto-incrementing integer pseudo-type, given only to the primary key column.
     */
    private static final String AUTO_INCREMENT_TYPE = "serial";
    private static final String PRIMARY_KEY = "PRIMARY KEY";
    /**
     * CASCADE also removes objects that depend on the table, such as views created by
     * buildCreateViewSql.
     */
    private static final String DROP_TABLE_TMP = "DROP TABLE IF EXISTS %s CASCADE";
    private static final String DROP_VIEW_TMP = "DROP VIEW IF EXISTS %s CASCADE";

    /**
     * Slots are the source column twice, then the alias; accepts an optional minus and digits
     * only, so '-42' becomes -42 while '4.2' or '' becomes null.
     */
    private static final String CASE_INTEGER = "CASE WHEN CAST(%s AS TEXT) ~'^-?([0-9]+?[0-9]*|[0-9]+)$' "
            + "THEN CAST(%s AS BIGINT) ELSE null END AS %s";

    /**
     * Accepts plain or exponent notation such as '1.5e3', '.5' or '7.'; '1,5' becomes null. Used
     * for DECIMAL as well as DOUBLE in buildConvertSql.
     */
    private static final String CASE_DOUBLE = "CASE WHEN CAST(%s AS TEXT) ~'^-?([0-9]+[.]?[0-9]*|[.][0-9]+)([eE][-+]?[0-9]+)?$' "
            + "THEN CAST(%s AS DOUBLE PRECISION) ELSE null END AS %s";
    /**
     * The ~* match ignores case and surrounding whitespace, so ' YES ' casts to true and 'maybe'
     * becomes null.
     */
    private static final String CASE_BOOLEAN = "CASE WHEN CAST(%s AS TEXT) ~*'^\\s*(t|true|y|yes|on|1|f|false|n|no|off|0)\\s*$' "
            + "THEN CAST(%s AS BOOLEAN) ELSE null END AS %s";
    /**
     * Four slots: column, column, target type, alias. The \1 back-reference forces both separators
     * to be the same, month is 1-12 and day 1-31, followed by whitespace, 'T' or end of text; text
     * after that is not checked by the pattern.
     */
    private static final String CASE_DATE = "CASE WHEN CAST(%s AS TEXT) ~'^\\d{4}(\\-|\\/|.)(0?[1-9]|1[0-2])\\1(0?[1-9]|[12]\\d|3[01])([\\sT]|$)' "
            + "THEN CAST(%s AS %s) "
            + "ELSE null END AS %s";

    @Override
    public String buildDropTableSql(Guid table) {
        // Overridden only to use the CASCADE template; the name is the bare table part from the
        // inherited getTableName.
        return String.format(DROP_TABLE_TMP, getTableName(table));
    }

    @Override
    public String buildDropViewSql(Guid view) {
        return String.format(DROP_VIEW_TMP, getTableName(view));
    }

    @Override
    protected List<BasicColumn> getCreateTableExtraColumns() {
        List<BasicColumn> basicColumns = new ArrayList<>();
        // Returns a new list each call holding one INT column named partition_key.
        basicColumns.add(BasicColumn.builder().name("partition_key").type("INT").build());
        return basicColumns;
    }

    @Override
    protected String getCreateTableColumnType() {
        return "TEXT";
    }

    @Override
    protected String buildPartitionSql(List<BasicColumn> columns) {
        // Blank so the partition slot of the CREATE TABLE template stays empty; the partition
        // column goes into the column list in buildColumnDescSql instead.
        return "";
    }

    @Override
    protected String getCastType(SourceTypeEnum sourceType) {
        // Types without a case here fall through to TEXT.
        switch (sourceType) {
            case DATE:
                return "DATE";
            case DATE_TIME:
            case TIMESTAMP:
                return "TIMESTAMP";
            case DOUBLE:
                return "FLOAT8";
            case DECIMAL:
                return "NUMERIC(25,15)";
            case INT:
            case BIGINT:
                return "BIGINT";
            case BOOL:
            case BOOLEAN:
                return "BOOL";
            case JSON:
                return "jsonb";
            default:
                return "TEXT";
        }
    }

    @Override
    protected String buildCreateTableExtraSql(CreateTableExtraInfo extraInfo) {
        return "";
    }

    @Override
    protected String buildConvertSql(BasicColumn tableColumn, BasicColumn viewColumn) {
        // The view column's declared type picks the conversion; the table column only supplies the
        // source name.
        SourceTypeEnum sourceType = getSourceType(viewColumn);
        switch (sourceType) {
            case DATE:
            case TIMESTAMP:
                // DATE casts to DATE and TIMESTAMP to TIMESTAMP through getCastType.
                return String.format(CASE_DATE, tableColumn.getName(), tableColumn.getName(),
                        getCastType(sourceType), viewColumn.getName());
            case DOUBLE:
            case DECIMAL:
                return String.format(CASE_DOUBLE,
                        tableColumn.getName(), tableColumn.getName(), viewColumn.getName());
            case INT:
            case BIGINT:
                return String.format(CASE_INTEGER,
                        tableColumn.getName(), tableColumn.getName(), viewColumn.getName());
            case BOOL:
            case BOOLEAN:
                return String.format(CASE_BOOLEAN,
                        tableColumn.getName(), tableColumn.getName(), viewColumn.getName());
            default:
                // Other types are copied unchanged and only renamed.
                return tableColumn.getName() + " AS " + viewColumn.getName();
        }
    }

    @Override
    protected String buildColumnDescSql(BasicTable table) {
        List<BasicColumn> columns = table.getColumns();
        // A null or empty column list is rejected before any SQL is built.
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        StringBuilder stringBuilder = new StringBuilder();
        //增加主键字段
        if (null != table.getPrimaryKey()) {
            BasicColumn primaryKey = table.getPrimaryKey();
            // The key's declared type is ignored and replaced by serial, e.g. "id serial PRIMARY
            // KEY,".
            stringBuilder.append(primaryKey.getName()).append(" ").append(AUTO_INCREMENT_TYPE).append(" ")
                    .append(PRIMARY_KEY).append(",");
        }
        for (BasicColumn column : columns) {
            // Partition columns are skipped so the table's partition is written once, at the end.
            if (column instanceof PartitionColumn) {
                continue;
            }
            stringBuilder.append(column.getName()).append(" ")
                    .append(getCastType(SourceTypeEnum.getInstance(column.getType())))
                    .append(",");
        }
        // 增加partition字段
        if (null != table.getPartition()) {
            BasicColumn partitionKey = table.getPartition();
            // Unlike data columns, the partition type is written raw, not mapped through
            // getCastType.
            stringBuilder.append(partitionKey.getName()).append(" ").append(partitionKey.getType()).append(",");
        }
        // Drops the trailing comma: key id, column a of type INT and partition p of type INT give
        // "id serial PRIMARY KEY,a BIGINT,p INT".
        return stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }


}
