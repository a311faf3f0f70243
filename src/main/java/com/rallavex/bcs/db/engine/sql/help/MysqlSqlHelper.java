/*
 * Builds MySQL SQL in which data columns get the type mapped from their source type, with TEXT as
 * the fallback. The column description puts an optional auto-increment primary key first, then
 * each non-partition column, then the table's partition column. getCreateTableExtraColumns
 * supplies an INT partition_key column. View conversions cast table columns using MySQL CAST
 * target names. MCSqlHelper extends this class and overrides most of these hooks.
 */
package com.rallavex.bcs.db.engine.sql.help;

import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.sql.extra.CreateTableExtraInfo;
import com.rallavex.bcs.db.engine.sql.model.PartitionColumn;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class MysqlSqlHelper extends SqlHelper {

    private static final String AUTO_INCREMENT = "NOT NULL AUTO_INCREMENT";

    private static final String PRIMARY_KEY = "PRIMARY KEY (`%s`) USING BTREE";


    @Override
    protected List<BasicColumn> getCreateTableExtraColumns() {
        // Returns a new list on each call holding a single INT column named partition_key.
        List<BasicColumn> basicColumns = new ArrayList<>();
        basicColumns.add(BasicColumn.builder().name("partition_key").type("INT").build());
        return basicColumns;
    }


    @Override
    protected String getCreateTableColumnType() {
        return "TEXT";
    }

    @Override
    protected String buildPartitionSql(List<BasicColumn> columns) {
        return "";
    }

    @Override
    protected String buildCreateTableExtraSql(CreateTableExtraInfo extraInfo) {
        return "";
    }

    @Override
    protected String buildConvertSql(BasicColumn tableColumn, BasicColumn viewColumn) {
        SourceTypeEnum sourceType = getSourceType(viewColumn);
        String castType = getCastType(sourceType);
        // Text needs no cast; CAST takes SIGNED, DATETIME and UNSIGNED where the column types are
        // BIGINT, TIMESTAMP and BIT.
        if ("TEXT".equalsIgnoreCase(castType)) {
            return tableColumn.getName() + " AS " + viewColumn.getName();
        }
        castType = ImmutableMap.of("BIGINT", "SIGNED", "TIMESTAMP", "DATETIME", "BIT", "UNSIGNED").getOrDefault(castType, castType);
        // The table column is backtick-quoted inside the cast; a view column of source type INT
        // over table column price gives CAST(`price` AS SIGNED) followed by AS and the view name.
        return "CAST(" + "`" + tableColumn.getName() + "`" + " AS " + castType + ") AS " + viewColumn.getName();
    }

    @Override
    protected String buildColumnDescSql(BasicTable table) {
        List<BasicColumn> columns = table.getColumns();
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        StringBuilder stringBuilder = new StringBuilder();
        // For a primary key id of type BIGINT, the prefix reads id BIGINT NOT NULL
        // AUTO_INCREMENT,PRIMARY KEY (`id`) USING BTREE, followed by a comma.
        if (null != table.getPrimaryKey()) {
            BasicColumn primaryKey = table.getPrimaryKey();
            stringBuilder.append(primaryKey.getName()).append(" ").append(primaryKey.getType()).append(" ")
                    .append(AUTO_INCREMENT).append(",").append(String.format(PRIMARY_KEY, primaryKey.getName()))
                    .append(",");
        }
        for (BasicColumn column : columns) {
            // Partition columns are skipped here; the partition column from getPartition is
            // appended last with its own declared type.
            if (column instanceof PartitionColumn) {
                continue;
            }
            stringBuilder.append(column.getName()).append(" ").append(getCastType(SourceTypeEnum.getInstance(column.getType())))
                    .append(",");
        }

        if (null != table.getPartition()) {
            BasicColumn partitionKey = table.getPartition();
            stringBuilder.append(partitionKey.getName()).append(" ").append(partitionKey.getType()).append(",");
        }

        // Every piece ends with a comma, so dropping the last character leaves a comma-separated
        // list; the builder is non-empty whenever a key, a partition or any non-partition column
        // was appended.
        return stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }

    @Override
    protected String getCastType(SourceTypeEnum sourceType) {
        // BOOL and BOOLEAN map to BIT, which buildConvertSql rewrites to UNSIGNED; unmatched
        // source types fall back to TEXT and are then not cast at all.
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
                return "BIT";
            default:
                return "TEXT";
        }
    }

}
