/*
 * Presto dialect for SqlHelper that only supports naming, type mapping and view conversion;
 * creating tables, describing columns and preparing inserts throw INTERNAL_ERROR. View columns are
 * converted with TRY_CAST, which gives NULL for values that cannot be cast. Because getTableName
 * returns the whole Guid's text, every inherited statement that names a table through it uses that
 * form.
 */
package com.rallavex.bcs.db.engine.sql.help;

import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.sql.extra.CreateTableExtraInfo;

import java.util.List;

/**
 * 操作sql语句
 *
 */
public class PrestoSqlHelper extends SqlHelper {

    @Override
    public String getTableName(Guid table) {
        // Replaces the base's bare table name with Guid.toString(), which then flows into the
        // inherited drop and create-view statements.
        return table.toString();
    }

    @Override
    public String buildPrepareInsertSql(final BasicTable table) {
        // Preparing inserts is not supported for this dialect.
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected List<BasicColumn> getCreateTableExtraColumns() {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected String getCreateTableColumnType() {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected String buildPartitionSql(List<BasicColumn> columns) {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected String buildCreateTableExtraSql(CreateTableExtraInfo extraInfo) {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected String buildConvertSql(BasicColumn tableColumn, BasicColumn viewColumn) {
        // The cast target comes from the view column's type.
        String castType = getCastType(getSourceType(viewColumn));
        // 如果是string类型，直接返回，不做转换
        if ("VARCHAR".equalsIgnoreCase(castType)) {
            return tableColumn.getName() + " AS " + viewColumn.getName();
        }
        // E.g. table column c and view column v of type INT give "TRY_CAST(c AS BIGINT) AS v".
        return "TRY_CAST(" + tableColumn.getName() + " AS " + castType + ") AS " + viewColumn.getName();
    }

    @Override
    protected String buildColumnDescSql(BasicTable table) {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected String getCastType(SourceTypeEnum sourceType) {
        // INT, INTEGER and BIGINT all widen to BIGINT; unlisted types map to VARCHAR.
        switch (sourceType) {
            case DATE:
                return "DATE";
            case DOUBLE:
                return "DOUBLE";
            case INT:
            case INTEGER:
            case BIGINT:
                return "BIGINT";
            case BOOL:
            case BOOLEAN:
                return "BOOLEAN";
            case JSON:
                return "JSON";
            case DECIMAL:
                // Scale 10 here, while the PostgreSQL helper uses NUMERIC(25,15).
                return "DECIMAL(25,10)";
            case DATE_TIME:
                return "TIMESTAMP";
            default:
                return "VARCHAR";
        }
    }
}
