/*
 * Builds SQL for the MC datasource by reusing the MySQL helper and overriding its type names and
 * partition handling. Column descriptions and view conversions map source types through
 * getCastType to names such as STRING, BIGINT or BOOL. buildPartitionSql turns columns typed
 * PARTITION into a partitioned by clause. Dropping a partition is a single alter statement. The
 * extra partition_key column and the empty extra create clause are inherited from MysqlSqlHelper.
 */
package com.rallavex.bcs.db.engine.sql.help;

import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.ColumnTypeEnum;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.sql.model.PartitionColumn;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class MCSqlHelper extends MysqlSqlHelper {

    private static final String DROP_PARTITION_TMP =
            "alter table %s drop if exists partition(%s='%s');";


    private static final String CASE_INTEGER = "CASE WHEN %s rlike '^([0-9]+?[0-9]*|[0-9]+)$' THEN CAST(%s AS BIGINT) ELSE null END AS %s";
    private static final String CASE_DOUBLE =
            "CASE WHEN %s rlike '^([0-9]+[.]?[0-9]*|[.][0-9]+)$' THEN CAST(%s AS DOUBLE) ELSE null END AS %s";
    private static final String CASE_BOOLEAN = "CAST(%s AS BOOLEAN) AS %s";
    private static final String CASE_DATE =
            "CASE WHEN %s rlike '\\d{4}(\\-|\\/|.)\\d{1,2}\\1\\d{1,2}' THEN CAST(%s AS DATETIME) ELSE null END AS %s";


    @Override
    protected String getCreateTableColumnType() {
        return "STRING";
    }

    /**
     * Unlike the MySQL mapping, booleans become BOOL and the fallback is STRING; DATE_TIME and
     * TIMESTAMP both become TIMESTAMP, and DECIMAL is fixed at 25 digits with 15 after the point.
     */
    @Override
    protected String getCastType(SourceTypeEnum sourceType) {
        switch (sourceType) {
            case DATE:
                return "DATE";
            case DATE_TIME:
            case TIMESTAMP:
                return "TIMESTAMP";
            case DOUBLE:
                return "DOUBLE";
            case DECIMAL:
                return "DECIMAL(25,15)";
            case INT:
            case BIGINT:
                return "BIGINT";
            case BOOL:
            case BOOLEAN:
                return "BOOL";
            default:
                return "STRING";
        }
    }

    @Override
    protected String buildPartitionSql(List<BasicColumn> columns) {
        // Null or empty input, or input with no PARTITION-typed column, yields an empty clause.
        if (CollectionUtils.isEmpty(columns)) {
            return "";
        }
        List<BasicColumn> partitionColumns = Lists.newArrayList();
        for (BasicColumn column : columns) {
            if (ColumnTypeEnum.PARTITION.equals(column.getColumnType())) {
                partitionColumns.add(column);
            }
        }
        if (CollectionUtils.isEmpty(partitionColumns)) {
            return "";
        }
        // Each column is written with its declared type and a trailing comma, and the last comma
        // is then removed; columns dt and region of type string give partitioned by (dt
        // string,region string).
        StringBuilder stringBuilder = new StringBuilder("partitioned by (");
        for (BasicColumn partitionColumn : partitionColumns) {
            stringBuilder.append(partitionColumn.getName()).append(" ").append(partitionColumn.getType()).append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    @Override
    protected String buildConvertSql(BasicColumn tableColumn, BasicColumn viewColumn) {
        // Source types that map to STRING are copied under the view name without a cast; a view
        // column whose source type is BIGINT over table column c gives CAST(c AS BIGINT) followed
        // by AS and the view name.
        String castType = getCastType(getSourceType(viewColumn));
        if ("STRING".equalsIgnoreCase(castType)) {
            return tableColumn.getName() + " AS " + viewColumn.getName();
        }
        return "CAST(" + tableColumn.getName() + " AS " + castType + ") AS " + viewColumn.getName();
    }

    @Override
    protected String buildColumnDescSql(BasicTable table) {
        List<BasicColumn> columns = table.getColumns();
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (BasicColumn column : columns) {
            // Partition columns are recognized here by class, while buildPartitionSql tests the
            // column type.
            if (column instanceof PartitionColumn) {
                continue;
            }
            stringBuilder.append(column.getName()).append(" ").append(getCastType(SourceTypeEnum.getInstance(column.getType())))
                    .append(",");
        }
        // Trimming the last comma expects at least one non-partition column; a column whose type
        // resolves to BIGINT is written as its name followed by BIGINT.
        return stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }

    @Override
    public String buildDropPartitionSql(BasicTable table, Pair<Long, Long> offset, String partitionValue) {
        // Uses only the table part of the Guid and the partition column's name, and puts the value
        // between single quotes as given; test_table, dt and p1 give alter table test_table drop
        // if exists partition(dt='p1');
        return String.format(DROP_PARTITION_TMP, table.getGuid().getTable(), table.getPartition().getName(),
                partitionValue);
    }

    /**
     * Prints sample statements. It first prints create-table SQL, with no extra info, for ten
     * string columns plus one partition column. It then prints create-view, drop-view and
     * drop-table SQL for a view over that table with varchar, DOUBLE, BIGINT and DATE columns.
     */
    public static void main(String[] args) {
        MCSqlHelper mcSqlHelper = new MCSqlHelper();
        List<BasicColumn> basicColumns = Lists.newArrayList();
        for (int i = 0; i < 10; i++) {
            BasicColumn basicColumn =
                    new BasicColumn("name_" + i, "string");
            basicColumns.add(basicColumn);
        }
        PartitionColumn partitionColumn = new PartitionColumn("partitionColumn", "string");
        basicColumns.add(partitionColumn);
        Guid tableGuid = new Guid("catalog", "schema", "test_table");
        BasicTable basicTable = new BasicTable(tableGuid, basicColumns);

        System.out.println(mcSqlHelper.buildCreateTableSql(basicTable, null));

        List<BasicColumn> basicColumns2 = Lists.newArrayList();

        for (int i = 0; i < 3; i++) {
            BasicColumn basicColumn =
                    new BasicColumn("name_" + i, "varchar");
            basicColumns2.add(basicColumn);
        }
        for (int i = 3; i < 6; i++) {
            BasicColumn basicColumn =
                    new BasicColumn("name_" + i, "DOUBLE");
            basicColumns2.add(basicColumn);
        }
        for (int i = 6; i < 9; i++) {
            BasicColumn basicColumn =
                    new BasicColumn("name_" + i, "BIGINT");
            basicColumns2.add(basicColumn);
        }
        BasicColumn basicColumn = new BasicColumn("name_" + 9, "DATE");
        basicColumns2.add(basicColumn);

        Guid viewGuid = new Guid("catalog", "schema", "test_view");
        BasicTable view = new BasicTable(viewGuid, basicColumns2);

        System.out.println(mcSqlHelper.buildCreateViewSql(basicTable, view));

        System.out.println(mcSqlHelper.buildDropViewSql(viewGuid));

        System.out.println(mcSqlHelper.buildDropTableSql(tableGuid));

    }
}
