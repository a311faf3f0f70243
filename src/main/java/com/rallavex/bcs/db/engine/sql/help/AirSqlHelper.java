/*
 * Builds SQL for the AIR datasource, where only view column conversion and table naming are
 * implemented. buildConvertSql picks a template by the view column's source type and fills it with
 * the table column name, so a view can expose typed columns over text data. Values that fail the
 * ISNUMERIC or ISDATE test become NULL rather than failing the cast. The other hook overrides
 * throw INTERNAL_ERROR, so create-table, insert, partition and column-description SQL are not
 * available for this type.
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

public class AirSqlHelper extends SqlHelper {

    /**
     * The first two placeholders take the table column (tested, then cast) and the last takes the
     * view alias; price and amount give (CASE WHEN ISNUMERIC(TRIM(price)) THEN CAST(price AS
     * DOUBLE) ELSE NULL END) AS amount.
     */
    private static final String CASE_WHEN_DOUBLE = "(CASE WHEN ISNUMERIC(TRIM(%s)) THEN CAST(%s AS DOUBLE) ELSE NULL END) AS %s";
    private static final String CASE_WHEN_INTEGER = "(CASE WHEN ISNUMERIC(TRIM(%s)) THEN CAST(%s AS BIGINT) ELSE NULL END) AS %s";
    private static final String CASE_WHEN_DATE = "(CASE WHEN ISDATE(TRIM(%s)) THEN CAST(%s AS DATE) ELSE NULL END) AS %s";
    /**
     * Only the exact spellings TRUE, true, FALSE and false match; a value such as True or 1 maps
     * to NULL.
     */
    private static final String CASE_WHEN_BOOLEAN =
            "(CASE WHEN %s = 'FALSE' OR %s = 'false' THEN false WHEN %s = 'TRUE' OR %s = 'true' THEN true ELSE NULL END) AS %s";

    private static final String CASE_WHEN_JSON = "CONVERT_FROM(%s, 'JSON') AS %s";

    @Override
    public String getTableName(Guid table) {
        // Uses the Guid's own string form as the table name.
        return table.toString();
    }

    @Override
    public String buildPrepareInsertSql(BasicTable table) {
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
    protected String getCastType(SourceTypeEnum sourceType) {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected String buildCreateTableExtraSql(CreateTableExtraInfo extraInfo) {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected String buildConvertSql(BasicColumn tableColumn, BasicColumn viewColumn) {
        // DOUBLE and DECIMAL both cast to DOUBLE, and INT and BIGINT both cast to BIGINT; any
        // source type without a case passes the table column through unchanged under the view
        // column's name.
        SourceTypeEnum sourceTypeEnum = getSourceType(viewColumn);
        switch (sourceTypeEnum) {
            case DOUBLE:
            case DECIMAL:
                return String.format(CASE_WHEN_DOUBLE, tableColumn.getName(), tableColumn.getName(),
                        viewColumn.getName());
            case BIGINT:
            case INT:
                return String.format(CASE_WHEN_INTEGER, tableColumn.getName(), tableColumn.getName(),
                        viewColumn.getName());
            case DATE:
                return String.format(CASE_WHEN_DATE, tableColumn.getName(), tableColumn.getName(), viewColumn.getName());
            case BOOLEAN:
                return String.format(CASE_WHEN_BOOLEAN, tableColumn.getName(), tableColumn.getName(),
                        tableColumn.getName(), tableColumn.getName(), viewColumn.getName());
            case JSON:
                return String.format(CASE_WHEN_JSON, tableColumn.getName(), viewColumn.getName());
            default:
                return tableColumn.getName() + " AS " + viewColumn.getName();
        }
    }

    @Override
    protected String buildColumnDescSql(BasicTable table) {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }


}
