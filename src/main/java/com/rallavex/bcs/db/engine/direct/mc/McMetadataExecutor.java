/*
 * Implements the direct metadata executor for one ODPS project through the ODPS SDK. The
 * constructor builds a single Odps client bound to a default project, and calls act on that
 * project. Table listing, searching and description iterate the SDK's table collection. Each DDL
 * or query string goes through submitSql, which blocks until the SQL instance succeeds. The
 * bounded query path then fetches records and the result schema through retrying helpers and
 * converts them into QueryData, while the streaming path wraps the finished instance in
 * MCResultSet.
 */
package com.rallavex.bcs.db.engine.direct.mc;

import com.aliyun.odps.Column;
import com.aliyun.odps.Instance;
import com.aliyun.odps.Odps;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.Table;
import com.aliyun.odps.TableSchema;
import com.aliyun.odps.Tables;
import com.aliyun.odps.account.AliyunAccount;
import com.aliyun.odps.commons.transport.Response;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.rest.ResourceBuilder;
import com.aliyun.odps.rest.RestClient;
import com.aliyun.odps.task.SQLTask;
import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.utils.NameSpaceSchemaUtils;
import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.direct.DirectMetadataExecutor;
import com.rallavex.bcs.db.engine.direct.model.MCResultSet;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.QueryErrorCode;
import com.rallavex.bcs.db.engine.file.FileReaderSelector;
import com.rallavex.bcs.db.engine.file.convert.FileConvert;
import com.rallavex.bcs.db.engine.file.read.handler.SaveToMCHandler;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.McDatasourceConfig;
import com.rallavex.bcs.db.engine.model.file.FileBackPersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;
import com.rallavex.bcs.db.engine.sql.SqlHelpSelector;
import com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.utils.GuidUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McMetadataExecutor implements DirectMetadataExecutor {

    private static final Logger log = LoggerFactory.getLogger(McMetadataExecutor.class);

    /**
     * The one SDK client that every method shares. It carries the credentials, endpoint, default
     * project and global settings set in the constructor.
     */
    private final Odps odps;

    /**
     * These are set as the client's global settings, so each submitted SQL runs with full scans
     * allowed and the odps2 decimal and type system switched on.
     */
    static final Map<String, String> DEFAULT_GLOBAL_SETTINGS = ImmutableMap.of(
            "odps.sql.allow.fullscan", "true",
            "odps.sql.decimal.odps2", "true",
            "odps.sql.type.system.odps2", "true");

    /**
     * Rejects any datasource config that is not an McDatasourceConfig, because endpoint and
     * project are read only from that type. The username and password become the account
     * credentials.
     */
    public McMetadataExecutor(DirectEngineConfig engineConfig) {
        DatasourceConfig datasourceConfig = engineConfig.getDatasourceConfig();
        if (!(datasourceConfig instanceof McDatasourceConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        McDatasourceConfig mcDatasourceConfig = (McDatasourceConfig) datasourceConfig;
        AliyunAccount account =
                new AliyunAccount(datasourceConfig.getUsername(), datasourceConfig.getPassword());
        odps = new Odps(account);
        odps.setEndpoint(mcDatasourceConfig.getEndpoint());
        odps.setDefaultProject(mcDatasourceConfig.getProject());
        odps.setGlobalSettings(DEFAULT_GLOBAL_SETTINGS);

    }

    @Override
    public List<String> listSchemas(String catalogName) {
        // Reports only the client's default project, whatever catalogName holds.
        return Collections.singletonList(odps.getDefaultProject());
    }

    @Override
    public List<Guid> listTables(Guid schemaGuid) {
        List<Guid> tableGuidList = new ArrayList<>();
        Tables tables = odps.tables();
        // A null table collection is treated as an empty project, not as an error.
        if (tables == null) {
            return Collections.emptyList();
        }
        // Iterating Tables walks every table of the default project. Each name is attached to a
        // table GUID derived from schemaGuid.
        for (Table table : tables) {
            tableGuidList.add(schemaGuid.tableGuid().setTable(table.getName()));
        }
        return tableGuidList;
    }

    @Override
    public List<Guid> searchTable(String tableKeyword, int pageSize, int pageNumber) {
        // A blank keyword, or one made only of characters in the Unicode CJK Unified Ideographs
        // range, returns no matches without contacting the service.
        if (StringUtils.isBlank(tableKeyword) || tableKeyword.matches("[\\u4e00-\\u9fff]+")) {
            return Collections.emptyList();
        }
        Tables tables = odps.tables();
        if (null == tables) {
            return Collections.emptyList();
        }
        List<Guid> result = Lists.newArrayList();

        // Matching is a case-sensitive substring test over every table name, so the keyword ord
        // matches orders and sword but not ORDERS.
        for (Table table : tables) {
            String tableName = table.getName();
            if (tableName.contains(tableKeyword)) {
                // Each hit gets a new GUID that holds only the table name, with the default
                // project as its schema.
                result.add(new Guid().setTable(tableName).setSchema(odps.getDefaultProject()));
            }
        }
        return result;

    }

    @Override
    public TableData queryTableDetail(Guid tableGuid) {
        Tables tables = odps.tables();
        if (tables == null) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
        // The table is looked up by name alone within the default project. The schema part of
        // tableGuid plays no part in choosing it.
        Table table = tables.get(tableGuid.getTable());
        TableData tableData = new TableData();
        tableData.setGuid(tableGuid);
        tableData.setDescription(table.getComment());
        List<TableData.ColumnData> columnList = new ArrayList<>();
        List<TableData.ColumnData> partitionColumnList = new ArrayList<>();
        tableData.setColumns(columnList);
        tableData.setPartitionColumns(partitionColumnList);
        tableData.setLastMetaModifiedTime(table.getLastMetaModifiedTime());
        tableData.setLastDataModifiedTime(table.getLastDataModifiedTime());

        TableSchema tableSchema = table.getSchema();
        // A table with no regular columns returns here, before any partition columns are read, so
        // both lists stay empty.
        if (CollectionUtils.isEmpty(tableSchema.getColumns())) {
            return tableData;
        }
        for (com.aliyun.odps.Column column : tableSchema.getColumns()) {
            String columnName = column.getName();
            TypeInfo columnType = column.getTypeInfo();
            TableData.ColumnData columnData = new TableData.ColumnData();
            columnData.setName(columnName);
            columnData.setSourceType(SourceTypeEnum.getInstance(columnType.getTypeName()));
            columnData.setNull(column.isNullable());
            columnData.setDescription(column.getComment());
            columnList.add(columnData);
        }
        // With no partition columns, the result holds only the regular columns.
        if (CollectionUtils.isEmpty(tableSchema.getPartitionColumns())) {
            return tableData;
        }
        for (com.aliyun.odps.Column partitionColumn : tableSchema.getPartitionColumns()) {
            String columnName = partitionColumn.getName();
            TypeInfo columnType = partitionColumn.getTypeInfo();
            TableData.ColumnData columnData = new TableData.ColumnData();
            columnData.setName(columnName);
            columnData.setSourceType(SourceTypeEnum.getInstance(columnType.getTypeName()));
            columnData.setNull(partitionColumn.isNullable());
            columnData.setDescription(partitionColumn.getComment());
            partitionColumnList.add(columnData);
        }
        // Partition columns end up in both lists: alone in partitionColumns, and appended after
        // the regular columns in columns. A table with columns a and b, partitioned by dt, gives
        // columns a, b, dt and partitionColumns dt.
        columnList.addAll(partitionColumnList);
        return tableData;
    }

    @Override
    public boolean testAccessible() {
        try {
            // Probes access with a GET on the default project's tables resource. Any exception,
            // such as a network or credential failure, returns false instead of propagating.
            RestClient client = odps.getRestClient();
            // build url.
            String resource = ResourceBuilder.buildTablesResource(odps.getDefaultProject());
            Map<String, String> params =
                    NameSpaceSchemaUtils.initParamsWithSchema(odps.getDefaultProject());
            Response response = client.request(resource, "GET", params, null, null);
            return response.isOK();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public BasicTable createTable4File(FilePersistenceInfo persistenceInfo) {
        return null;
    }

    @Override
    public BasicTable createTable(BasicTable table) {
        // The generated statement is submitted synchronously, so the table exists once this
        // returns. The same BasicTable is returned unchanged.
        String createTableSql = SqlHelpSelector.getInstance()
                .buildCreateTableSql(DatasourceTypeEnum.MC, table, null);
        log.info("createTableSql:{}", createTableSql);
        submitSql(createTableSql);
        return table;
    }

    @Override
    public Pair<Long, Long> persistence(FilePersistenceInfo persistenceInfo) {
        BasicTable basicTable = persistenceInfo.getPersistenceTarget();
        // The target table must already exist in the default project, because this method only
        // adds a partition to it.
        Table table = odps.tables().get(basicTable.getGuid().getTable());
        if (null == table) {
            log.error("create partition error,table is null");
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
        // The spec has one key, the table's partition column name, set to the value from
        // persistenceInfo. The same spec goes to the handler so that the rows land in that
        // partition.
        PartitionSpec partitionSpec = new PartitionSpec();
        partitionSpec.set(basicTable.getPartition().getName(), persistenceInfo.getPartitionValue());
        try {
            // Any SDK failure while creating the partition ends the call with INTERNAL_ERROR
            // before the file is read.
            table.createPartition(partitionSpec);
        } catch (OdpsException e) {
            log.error("create partition error:", e);
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
        try {
            // The file is read and checked while SaveToMCHandler writes the rows. Any failure is
            // logged and rethrown as INTERNAL_ERROR, and the partition created above stays in
            // place.
            FileReaderSelector.getInstance()
                    .readAndCheckFile(FileConvert.convert2FileReadInfo(persistenceInfo),
                            new SaveToMCHandler(odps, basicTable.getGuid(), basicTable.getColumns(),
                                    partitionSpec), null, false);
        } catch (Exception e) {
            log.error("readAndCheckFile error:", e);
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
        return null;
    }

    @Override
    public Pair<Long, Long> persistence(FileBackPersistenceInfo persistenceInfo) {
        return null;
    }

    @Override
    public void createView4File(BasicTable table, BasicTable view) {
        // The view statement is submitted synchronously. updateFile reuses this method, so an
        // update rebuilds the view from the given table.
        String createViewSql = SqlHelpSelector.getInstance()
                .buildCreateViewSql(DatasourceTypeEnum.MC, table, view);
        submitSql(createViewSql);
    }

    @Override
    public boolean updateFile(BasicTable table, BasicTable view) {
        createView4File(table, view);
        return Boolean.TRUE;
    }

    @Override
    public boolean removeFile(Guid tableGuid, Guid viewGuid) {
        // The view is dropped before the table. A null GUID, or one with a blank table name, skips
        // that drop, so either object can be removed on its own.
        if (null != viewGuid && StringUtils.isNotBlank(viewGuid.getTable())) {
            dropView(viewGuid);
        }
        if (null != tableGuid && StringUtils.isNotBlank(tableGuid.getTable())) {
            dropTable(tableGuid);
        }
        return Boolean.TRUE;
    }

    @Override
    public boolean removePartition(BasicTable table, Pair<Long, Long> offset,
            String partitionValue) {
        // A null table skips the drop entirely.
        if (null != table) {
            dropPartition(table, offset, partitionValue);
        }
        return false;
    }


    @Override
    public QueryData query(QueryRequest queryRequest, Long maxQueryTime) {
        try {
            // formatSql rewrites the table references first. submitSql then blocks until the
            // instance succeeds, so the logged timings split the wall time into submission, record
            // fetch and schema fetch.
            String finalSql = formatSql(queryRequest.getSql(), queryRequest.getTables());
            long start = System.currentTimeMillis();
            Instance instance = submitSql(finalSql);
            long instanceCreatedTimestamp = System.currentTimeMillis();
            log.info("create instance used {}", instanceCreatedTimestamp - start);
            List<Record> records = getData(instance);
            long collectSqlResultTimestamp = System.currentTimeMillis();
            log.info("collect result used {}",
                    collectSqlResultTimestamp - instanceCreatedTimestamp);
            TableSchema tableSchema = getSchema(instance);
            List<Column> querySchemaColumns = tableSchema.getColumns();
            long collectTableColumnTimestamp = System.currentTimeMillis();
            log.info("collect columns used {}", collectTableColumnTimestamp
                    - collectSqlResultTimestamp);
            List<BasicColumn> basicColumns = Lists.newArrayList();
            // Result columns come from the instance's result schema, in its order and with SDK
            // type names. Each record is then read by column name in that same order.
            for (com.aliyun.odps.Column column : querySchemaColumns) {
                String name = column.getName();
                String type = column.getTypeInfo().getTypeName();
                BasicColumn basicColumn = new BasicColumn(name, type);
                basicColumns.add(basicColumn);
            }
            List<List<Object>> result = Lists.newArrayList();
            for (Record record : records) {
                List<Object> values = Lists.newArrayList();
                for (BasicColumn column : basicColumns) {
                    Object value = record.get(column.getName());
                    // A value equal to the two-character text backslash followed by N is returned
                    // as a Java null.
                    if ("\\N".equals(value)) {
                        values.add(null);
                        continue;
                    }
                    values.add(value);
                }
                result.add(values);
            }
            return new QueryData(result, basicColumns);
        } catch (Exception e) {
            log.error("query mc error:", e);
            throw new EngineException(QueryErrorCode.QUERY_ERROR, e.getMessage());
        }
    }

    @Override
    public ResultSet query(QueryRequest queryRequest) {
        // The instance has already succeeded when it is wrapped, because submitSql waits for it.
        String finalSql = formatSql(queryRequest.getSql(), queryRequest.getTables());
        Instance instance = submitSql(finalSql);
        return new MCResultSet(instance);
    }

    @Override
    public void close() throws EngineException {

    }

    private void dropTable(Guid tableGuid) {
        String dropTableSql = SqlHelpSelector.getInstance()
                .buildDropTableSql(DatasourceTypeEnum.MC, tableGuid);
        log.info("dropTableSql:{}", dropTableSql);
        submitSql(dropTableSql);
    }

    private void dropView(Guid viewGuid) {
        String dropViewSql = SqlHelpSelector.getInstance()
                .buildDropViewSql(DatasourceTypeEnum.MC, viewGuid);
        log.info("dropViewSql:{}", dropViewSql);
        submitSql(dropViewSql);
    }

    private void dropPartition(BasicTable table, Pair<Long, Long> offset, String partitionValue) {
        String dropPartitionSql = SqlHelpSelector.getInstance()
                .buildDropPartitionSql(DatasourceTypeEnum.MC, table, offset, partitionValue);
        log.info("dropPartitionSql:{}", dropPartitionSql);
        submitSql(dropPartitionSql);
    }

    private Instance submitSql(String sql) {
        // A missing trailing semicolon is appended, so select 1 is submitted as select 1;.
        if (!sql.endsWith(";")) {
            sql += ";";
        }
        log.info("submit mc sql:{}", sql);
        try {
            Instance instance = SQLTask.run(odps, sql);
            // A log view link is generated and logged for each instance, with a lifetime argument
            // of 24 * 7 = 168.
            String logViewUrl = odps.logview().generateLogView(instance, 24 * 7);
            log.info("logViewUrl:{}", logViewUrl);
            // Blocks until the instance succeeds. A failed instance surfaces as OdpsException and
            // becomes QUERY_ERROR.
            instance.waitForSuccess();
            return instance;
        } catch (OdpsException e) {
            log.error("submit mc sql error:", e);
            throw new EngineException(QueryErrorCode.QUERY_ERROR, e.getMessage());
        }

    }


    private String formatSql(String sql, List<Guid> tables) {
        // A null or empty table list leaves the SQL untouched.
        if (CollectionUtils.isEmpty(tables)) {
            return sql;
        }
        for (Guid guid : tables) {
            // Each GUID's backtick-quoted form is replaced by the form built from only its schema
            // and table, so any other parts the GUID carries drop out of the SQL. replaceAll
            // treats the target text as a regular expression.
            String targetStr = GuidUtils.formatGuid(guid, "`");
            Guid replaceGuid = new Guid();
            replaceGuid.setSchema(guid.getSchema());
            replaceGuid.setTable(guid.getTable());
            String replaceStr = GuidUtils.formatGuid(replaceGuid, "`");
            sql = sql.replaceAll(targetStr, replaceStr);
        }
        return sql;
    }

    private List<Record> getData(Instance instance) {
        return getData(instance, 0);
    }

    private List<Record> getData(Instance instance, int time) {
        // The counter starts at 0 and the method calls itself again after each OdpsException.
        // Attempts run for time 0 through 5, six in all, and the seventh call throws
        // QUERY_RETRY_ERROR. Retries follow each other with no wait.
        if (time > 5) {
            log.error("getData error.retry time more than 5");
            throw new EngineException(QueryErrorCode.QUERY_RETRY_ERROR);
        }
        try {
            return SQLTask.getResult(instance);
        } catch (OdpsException e) {
            log.warn("get result error,msg:", e);
            return getData(instance, time + 1);
        }
    }

    private TableSchema getSchema(Instance instance) {
        return getSchema(instance, 0);
    }

    /**
     * Follows the same retry rule as getData: six immediate attempts to read the result schema,
     * then QUERY_RETRY_ERROR.
     */
    private TableSchema getSchema(Instance instance, int time) {
        if (time > 5) {
            log.error("get schema error.retry time more than 5");
            throw new EngineException(QueryErrorCode.QUERY_RETRY_ERROR);
        }
        try {
            return SQLTask.getResultSchema(instance);
        } catch (OdpsException e) {
            log.warn("get schema error,msg:", e);
            return getSchema(instance, time + 1);
        }
    }


}
