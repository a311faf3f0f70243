/*
 * Stores uploaded files as AIR datasets and removes them again, as the AIR case of
 * MixtureFileAdaptor. Persisting and dropping a table go through a DatasetClient, built from the
 * cached Sdk with the engine config's credentials. Linking and dropping views forward their SQL to
 * a new AirVDSAdaptor. The columns AIR reports for a new dataset are converted to BasicColumns and
 * must match the table's declared column count.
 */
package com.rallavex.bcs.db.engine.air;

import com.rallavex.bcs.db.engine.VDSService;
import com.rallavex.bcs.db.engine.adaptor.MixtureFileAdaptor;
import com.rallavex.bcs.db.engine.csv.model.CSVCondition;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.FileErrorCode;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;
import com.rallavex.bcs.db.engine.utils.AirEngineResultUtils;
import com.rallavex.tardis.sdk.client.Result;
import com.rallavex.tardis.sdk.client.dataset.DatasetClient;
import com.rallavex.tardis.sdk.client.dataset.dto.FileInfo;
import com.rallavex.tardis.sdk.client.dataset.dto.FileType;
import com.rallavex.tardis.sdk.client.dataset.reqresp.DeleteFileDatasetRequest;
import com.rallavex.tardis.sdk.client.dataset.reqresp.FileToDatasetResponse;
import com.rallavex.tardis.sdk.client.job.dto.Column;
import com.rallavex.tardis.sdk.common.Config;
import com.rallavex.tardis.sdk.common.Sdk;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AIR文件数据源转持久化
 *
 */
public class AirFileAdaptor extends MixtureFileAdaptor {

    private static final Logger log = LoggerFactory.getLogger(AirFileAdaptor.class);

    /**
     * Turns the file at the uploaded model's URI into a TEXT dataset named by the table Guid's
     * catalog, schema and table. The CSV quote and delimiter values are passed as strings. The
     * Result is passed to AirEngineResultUtils.checkResult with FILE_FORMAT_INVALID_ERROR before
     * its column list is read.
     */
    @Override
    public List<BasicColumn> doPersistence(EngineConfig engineConfig, BasicTable table, CSVCondition condition, UploadedModel uploadedModel) {
        DatasetClient datasetClient = buildDatasetClient(engineConfig);
        FileInfo airFileInfo = new FileInfo(table.getGuid().getCatalog(), table.getGuid().getSchema(),
                table.getGuid().getTable(), FileType.TEXT, String.valueOf(condition.getQuote().getValue()),
                String.valueOf(condition.getDelimiter().getValue()), false, uploadedModel.getUri());
        Result<FileToDatasetResponse> result = datasetClient.fileToDataset(airFileInfo);
        AirEngineResultUtils.checkResult(result, FileErrorCode.FILE_FORMAT_INVALID_ERROR, "file to dataset");
        List<BasicColumn> tableColumnList = convert2ColumnList(result.getData().getColumnList());
        // Only the counts are compared, not names or types. For example, if the table declares 5
        // columns and AIR returns 4, the error is logged and FILE_FORMAT_INVALID_ERROR is thrown.
        if (tableColumnList.size() != table.getColumns().size()) {
            log.error("create table error,tableColumnList's size not match columnList's size.{},{}",
                    tableColumnList.size(), table.getColumns().size());
            throw new EngineException(FileErrorCode.FILE_FORMAT_INVALID_ERROR);
        }
        return tableColumnList;
    }

    /**
     * Hands the SQL to a new AirVDSAdaptor and returns the result of its submit call; doDropView
     * does the same.
     */
    @Override
    public boolean doLinkToPersistence(EngineConfig engineConfig, String sql) {
        return new AirVDSAdaptor().submit(engineConfig, new VDSService.VDSSubmitRequest(sql));
    }

    @Override
    public boolean doDropView(EngineConfig engineConfig, String sql) {
        return new AirVDSAdaptor().submit(engineConfig, new VDSService.VDSSubmitRequest(sql));
    }

    /**
     * Deletes the file dataset named by the Guid. A null client throws ILLEGAL_ARGUMENT. A null
     * Result, a null payload or a false payload is logged and returns false rather than throwing.
     */
    @Override
    public boolean doDropTable(EngineConfig engineConfig, Guid tableGuid) {
        DatasetClient datasetClient = buildDatasetClient(engineConfig);
        if (null == datasetClient) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        DeleteFileDatasetRequest request = new DeleteFileDatasetRequest(tableGuid.getCatalog(),
                tableGuid.getSchema(), tableGuid.getTable());
        Result<Boolean> result = datasetClient.deleteFileDataset(request);
        if (null == result || null == result.getData() || !result.getData()) {
            log.error("delete air file table fail.msg:{}", null == result ? "result is null" : result.getErrorMsg());
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    @Override
    protected DatasourceTypeEnum getDataSourceType() {
        return DatasourceTypeEnum.AIR;
    }

    private DatasetClient buildDatasetClient(EngineConfig engineConfig) {
        Sdk sdk = AirCacheAdaptor.getInstance().getCache(engineConfig);
        return sdk.build(DatasetClient.class, engineConfig.getUser(), engineConfig.getPassword(), new Config());
    }

    /**
     * A null or empty list yields an empty list. So when AIR returns no columns for a table that
     * declares some, the count check in doPersistence fails.
     */
    private List<BasicColumn> convert2ColumnList(List<Column> columnList) {
        List<BasicColumn> result = Lists.newArrayList();
        if (CollectionUtils.isEmpty(columnList)) {
            return result;
        }

        columnList.forEach(column -> {
            result.add(convert2Column(column));
        });
        return result;
    }

    /**
     * A null column becomes a null element, which still counts toward the size compared in
     * doPersistence.
     */
    private BasicColumn convert2Column(Column column) {
        if (null == column) {
            return null;
        }
        return new BasicColumn(column.getName(), column.getType());
    }
}
