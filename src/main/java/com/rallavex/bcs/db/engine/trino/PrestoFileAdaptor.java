/*
 * Stores uploaded CSV data for the Presto engine by writing it through Hive over JDBC, while link
 * and view-drop statements run on Presto itself. doPersistence and doDropTable derive a Hive JDBC
 * URL pointed at the table's schema, build HIVE2-dialect SQL with SqlHelpSelector, and run it on
 * one connection that is closed afterwards; any error becomes INTERNAL_ERROR. doLinkToPersistence
 * and doDropView hand their SQL to a new PrestoVDSAdaptor.
 */
package com.rallavex.bcs.db.engine.trino;

import com.rallavex.bcs.db.engine.VDSService;
import com.rallavex.bcs.db.engine.adaptor.MixtureFileAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.csv.model.CSVCondition;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.sql.SqlHelpSelector;
import com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.sql.extra.CreateHiveTableExtraInfo;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;
import com.rallavex.bcs.db.engine.utils.HiveUtils;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists uploaded files for Presto through Hive.
 */

public class PrestoFileAdaptor extends MixtureFileAdaptor {

    private static final Logger log = LoggerFactory.getLogger(PrestoFileAdaptor.class);


    /**
     * <div> 1. Create the table.
     * <div> 2. Load the uploaded file into the table.
     *
     * 此处直接使用Hive
     */
    @Override
    public List<BasicColumn> doPersistence(EngineConfig engineConfig,
            BasicTable table, CSVCondition condition,
            UploadedModel uploadedModel) {

        // Fails with ILLEGAL_ARGUMENT before any SQL is built if the schema or the Hive URL is
        // blank; the CSV quote and delimiter then go into the HIVE2 CREATE TABLE.
        HiveConnectInfo hiveConnectInfo = buildHiveConnectInfo(engineConfig,
                table.getGuid().getSchema());
        // 构建SQL
        String createTableSql = SqlHelpSelector
                .getInstance()
                .buildCreateTableSql(DatasourceTypeEnum.HIVE2, table,
                        new CreateHiveTableExtraInfo(condition.getQuote(), condition.getDelimiter()));
        log.info("createTableSql:" + createTableSql);
        // The load statement comes from the uploaded file model and targets the table the create
        // statement makes, so they run in that order on the same connection; a failed create stops
        // the load.
        String loadSql = SqlHelpSelector
                .getInstance()
                .buildLoadDataSql(DatasourceTypeEnum.HIVE2, table, uploadedModel);
        log.info("loadSql:" + loadSql);

        // 创建连接
        try (Connection connection = HiveUtils.init(hiveConnectInfo.getUrl(), hiveConnectInfo.getUser(),
                hiveConnectInfo.getPassword())){

            // 创建表
            HiveUtils.submitDDL(connection, createTableSql);

            // 加载文件
            HiveUtils.submitDDL(connection, loadSql);

        } catch (Exception e) {
            // 遇到失败抛出错误
            log.error("upload error.msg:" + e);
            // Any failure, including opening the connection, is wrapped as INTERNAL_ERROR; a
            // create that succeeded before a failed load is not rolled back here.
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }

        // Returns the table's own column list unchanged; nothing is read back from Hive.
        return table.getColumns();
    }

    @Override
    public boolean doLinkToPersistence(EngineConfig engineConfig, String sql) {
        // Link and view-drop SQL run on Presto through a new PrestoVDSAdaptor each call, not on
        // Hive; the boolean is whatever submit returns.
        return new PrestoVDSAdaptor().submit(engineConfig, new VDSService.VDSSubmitRequest(sql));
    }

    @Override
    public boolean doDropView(EngineConfig engineConfig, String sql) {
        return new PrestoVDSAdaptor().submit(engineConfig, new VDSService.VDSSubmitRequest(sql));
    }

    @Override
    public boolean doDropTable(EngineConfig engineConfig, Guid tableGuid) {
        // Table drops go to Hive, using the same schema-specific URL as persistence.
        HiveConnectInfo hiveConnectInfo = buildHiveConnectInfo(
                engineConfig, tableGuid.getSchema());
        // 构建SQL
        String dropTableSql = SqlHelpSelector.getInstance()
                .buildDropTableSql(DatasourceTypeEnum.HIVE2, tableGuid);
        log.info("dropTableSql:" + dropTableSql);
        // 创建连接
        try (Connection connection = HiveUtils.init(hiveConnectInfo.getUrl(),
                hiveConnectInfo.getUser(), hiveConnectInfo.getPassword())) {
            // 删除表
            HiveUtils.submitDDL(connection, dropTableSql);
        } catch (Exception e) {
            // 遇到失败抛出错误
            log.error("upload error.msg:" + e);
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }

        return Boolean.TRUE;
    }

    /**
     * This DatasourceTypeEnum is the sql.constants one, separate from the type used by
     * PrestoCatalogAdaptor.
     */
    @Override
    protected DatasourceTypeEnum getDataSourceType() {
        return DatasourceTypeEnum.PRESTO;
    }

    /**
     * Example: HIVE_JDBC_URL value U and schema sales give U/sales, so the connection opens in the
     * table's database; user and password are passed through as stored, even if null.
     */
    private HiveConnectInfo buildHiveConnectInfo(EngineConfig engineConfig, String schema) {
        if (StringUtils.isBlank(schema)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        String url = engineConfig.getValue(EngineConfigKey.HIVE_JDBC_URL);
        if (StringUtils.isBlank(url)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        url = url + "/" + schema;
        String user = engineConfig.getValue(EngineConfigKey.HIVE_USER);
        String password = engineConfig.getValue(EngineConfigKey.HIVE_PASSWORD);

        return new HiveConnectInfo(url, user, password);
    }

    /**
     * Immutable holder for one Hive connection's URL and credentials.
     */
    static class HiveConnectInfo {
        private final String url;
        private final String user;
        private final String password;

        public HiveConnectInfo(String url, String user, String password) {
            this.url = url;
            this.user = user;
            this.password = password;
        }

        public String getUrl() {
            return url;
        }

        public String getUser() {
            return user;
        }

        public String getPassword() {
            return password;
        }
    }
}
