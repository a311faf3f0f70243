/*
 * Implements the file-adaptor contract as a template: the shared flows build SQL through
 * SqlHelpSelector for the dialect given by getDataSourceType, then hand execution to the abstract
 * hooks doPersistence, doLinkToPersistence, doDropView and doDropTable. persistence makes a
 * temporary local copy of the file, uploads it, then passes the parsed CSV condition and the
 * upload result to the subclass. A failed view creation throws, while a failed removal returns
 * false. createTable and removePartition do nothing here and return null and false.
 */
package com.rallavex.bcs.db.engine.adaptor;

import com.rallavex.bcs.db.engine.csv.model.CSVCondition;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.FileErrorCode;
import com.rallavex.bcs.db.engine.file.FileReaderSelector;
import com.rallavex.bcs.db.engine.file.convert.FileConvert;
import com.rallavex.bcs.db.engine.file.model.FileReadInfo;
import com.rallavex.bcs.db.engine.file.read.handler.SaveToLocalHandler;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.LinkPersistenceInfo;
import com.rallavex.bcs.db.engine.sql.SqlHelpSelector;
import com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.upload.UploadAdaptorSelector;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 混合引擎适配器
 */
public abstract class MixtureFileAdaptor implements FileAdaptor {

    private static final Logger log = LoggerFactory.getLogger(MixtureFileAdaptor.class);

    /**
     * Writes the file to a local CSV, uploads it with the info's server config and hands it to
     * doPersistence; the local file is deleted afterwards. No primary-key range exists here, so
     * null is returned.
     */
    @Override
    public Pair<Long, Long> persistence(EngineConfig engineConfig, FilePersistenceInfo filePersistenceInfo) {
        FileReadInfo readInfo = FileConvert.convert2FileReadInfo(filePersistenceInfo);
        SaveToLocalHandler localHandler = new SaveToLocalHandler(readInfo, filePersistenceInfo.getFileName());
        try {
            // The handler is filled by this read; the local file path and CSV condition used on
            // the next lines are taken from it afterwards.
            FileReaderSelector.getInstance().readFile(readInfo, localHandler);
            UploadedModel uploadedModel = UploadAdaptorSelector.getInstance().upload(localHandler.getLocalFile().getPath(),
                    filePersistenceInfo.getFileName(), filePersistenceInfo.getServerConfig());
            // The column list returned by doPersistence is not used by this method.
            doPersistence(engineConfig, filePersistenceInfo.getPersistenceTarget(), localHandler.getCondition(), uploadedModel);
        } finally {
            // Sitting in finally, the local copy is deleted even when the read, the upload or
            // doPersistence throws.
            localHandler.deleteLocalFile();
        }
        return null;
    }

    @Override
    public BasicTable createTable(EngineConfig engineConfig, BasicTable table) {
        return null;
    }

    @Override
    public void linkToPersistence(EngineConfig engineConfig, LinkPersistenceInfo linkPersistenceInfo) {
        // The view SQL dialect follows the subclass's datasource type, so each engine gets its own
        // syntax from the same table and view pair.
        String createViewSql = SqlHelpSelector.getInstance().buildCreateViewSql(getDataSourceType(),
                linkPersistenceInfo.getTable(), linkPersistenceInfo.getView());
        log.info("createViewSql:{}", createViewSql);
        boolean createViewResult = doLinkToPersistence(engineConfig, createViewSql);
        // View creation failure becomes an EngineException instead of a return value, unlike
        // remove, which reports failures as false.
        if (!createViewResult) {
            log.error("create view fail");
            throw new EngineException(FileErrorCode.CREATE_FILE_VIEW_ERROR);
        }
    }

    @Override
    public boolean updateLinkPersistence(EngineConfig engineConfig, LinkPersistenceInfo linkPersistenceInfo) {
        // Updating re-runs the same create-view SQL; it can only return true, because any failure
        // has already thrown.
        linkToPersistence(engineConfig, linkPersistenceInfo);
        return Boolean.TRUE;
    }

    @Override
    public boolean remove(EngineConfig engineConfig, Guid tableGuid, Guid viewGuid) {
        // Only a null config is rejected; a null table or view guid just skips that step.
        if (null == engineConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        //删除table
        if (null != tableGuid) {
            // The table is dropped first; if that fails, false is returned and the view is left
            // untouched. For example, a failed table drop with both guids given never reaches
            // doDropView.
            boolean dropTableResult = doDropTable(engineConfig, tableGuid);
            if (!dropTableResult) {
                log.error("drop table fail");
                return Boolean.FALSE;
            }
        }
        //删除view
        if (null != viewGuid) {
            // Unlike the table, which goes to the subclass by guid, the view is dropped through
            // SQL built here.
            String dropViewSql = SqlHelpSelector.getInstance().buildDropViewSql(getDataSourceType(), viewGuid);
            log.info("dropViewSql:{}", dropViewSql);
            boolean dropViewResult = doDropView(engineConfig, dropViewSql);
            if (!dropViewResult) {
                log.error("drop view fail");
                return Boolean.FALSE;
            }
        }
        // Also reached when both guids are null, so a call that removes nothing still reports
        // success.
        return Boolean.TRUE;
    }

    @Override
    public boolean removePartition(EngineConfig engineConfig, BasicTable table, Pair<Long, Long> range, String partitionValue) {
        return false;
    }

    /**
     * 混合引擎导入数据
     */
    protected abstract List<BasicColumn> doPersistence(EngineConfig engineConfig, BasicTable basicTable, CSVCondition condition, UploadedModel uploadedModel);

    /**
     * 混合引擎链接
     */
    protected abstract boolean doLinkToPersistence(EngineConfig engineConfig, String sql);

    /**
     * 混合引擎删除视图
     */
    protected abstract boolean doDropView(EngineConfig engineConfig, String sql);

    /**
     * 混合引擎删除表
     */
    protected abstract boolean doDropTable(EngineConfig engineConfig, Guid guid);

    /**
     * 获取混合引擎 DatasourceTypeEnum
     */
    protected abstract DatasourceTypeEnum getDataSourceType();
}
