/*
 * Builds Hive SQL for tables loaded from uploaded text files. Every column is created as STRING,
 * and the extra create-table clause declares an OpenCSVSerde text file built from the Hive extra
 * info. Data arrives by loading the uploaded file's path into the table. No partition clause or
 * extra columns are produced. The conversion, cast-type and prepared-insert hooks throw
 * INTERNAL_ERROR, so views and row inserts are not built here.
 */
package com.rallavex.bcs.db.engine.sql.help;

import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.sql.extra.CreateHiveTableExtraInfo;
import com.rallavex.bcs.db.engine.sql.extra.CreateTableExtraInfo;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class HiveSqlHelper extends SqlHelper {

    private static final String HIVE_TABLE_EXTRA_TEMP = "row format serde 'org.apache.hadoop.hive.serde2.OpenCSVSerde' %s stored as textfile";
    /**
     * Filled with the uploaded model's URI and the table name; a URI u and a table t give load
     * data inpath 'u' into table t.
     */
    private static final String LOAD_DATA_TMP = "load data inpath '%s' into table %s";

    @Override
    public String buildPrepareInsertSql(BasicTable table) {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    public String buildLoadDataSql(BasicTable table, UploadedModel uploadedModel) {
        return String.format(LOAD_DATA_TMP, uploadedModel.getUri(), getTableName(table.getGuid()));
    }

    @Override
    protected List<BasicColumn> getCreateTableExtraColumns() {
        return null;
    }

    @Override
    protected String getCreateTableColumnType() {
        return "STRING";
    }

    @Override
    protected String buildPartitionSql(List<BasicColumn> columns) {
        return "";
    }

    @Override
    protected String getCastType(SourceTypeEnum sourceType) {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected String buildCreateTableExtraSql(CreateTableExtraInfo extraInfo) {
        // Any other extra-info type, including null, is rejected, because the options are read
        // only from the Hive subclass.
        if (!(extraInfo instanceof CreateHiveTableExtraInfo)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        CreateHiveTableExtraInfo createHiveTableExtraInfo = (CreateHiveTableExtraInfo) extraInfo;
        StringBuilder serDeProperties = new StringBuilder();
        if (null != createHiveTableExtraInfo.getDelimiter()) {
            serDeProperties.append(String.format(",'separatorChar'='%s'",
                    createHiveTableExtraInfo.getDelimiter().getValue()));
        }
        if (null != createHiveTableExtraInfo.getQuote()) {
            serDeProperties.append(String.format(",'quoteChar'='%s'",
                    createHiveTableExtraInfo.getQuote().getValue()));
        }
        // Each option is added with a leading comma, and substring(1) drops the first one; a
        // delimiter whose value is ; with no quote gives with
        // serdeproperties('separatorChar'=';'). With neither option set, the template's
        // placeholder is filled with an empty string.
        if (serDeProperties.length() != 0) {
            serDeProperties = new StringBuilder()
                    .append("with serdeproperties")
                    .append("(").append(serDeProperties.substring(1)).append(")");
        }
        return String.format(HIVE_TABLE_EXTRA_TEMP, serDeProperties);
    }

    @Override
    protected String buildConvertSql(BasicColumn tableColumn, BasicColumn viewColumn) {
        throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected String buildColumnDescSql(BasicTable table) {
        List<BasicColumn> columns = table.getColumns();
        // Null or empty columns throw ILLEGAL_ARGUMENT; otherwise columns a and b give a STRING,b
        // STRING.
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return columns.stream().map(column -> column.getName() + " " + getCreateTableColumnType())
                .collect(Collectors.joining(","));
    }

}
