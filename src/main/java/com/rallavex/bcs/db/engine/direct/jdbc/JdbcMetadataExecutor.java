/*
 * Provides the direct metadata, file-table and query operations for JDBC datasources on top of
 * DriverManager, and subclasses supply the URL, schema switching and view replacement. Almost
 * every operation opens its own connection from connectionDefaultSupplier and closes it when done;
 * query(QueryRequest) instead hands back an open result set. Metadata calls read DatabaseMetaData
 * after setSchema has pointed the connection at the requested schema. File tables are created,
 * loaded, put behind views and dropped through SQL that SqlHelpSelector builds for
 * getDatasourceType, and that SQL runs in the UPLOAD_SCHEMA. A load reads the table's maximum
 * primary key before and after inserting, to report the key range of the new rows.
 */
package com.rallavex.bcs.db.engine.direct.jdbc;

import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.direct.DirectMetadataExecutor;
import com.rallavex.bcs.db.engine.direct.model.JDBCResultSet;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.QueryErrorCode;
import com.rallavex.bcs.db.engine.extension.ThrowingSupplier;
import com.rallavex.bcs.db.engine.file.FileReaderSelector;
import com.rallavex.bcs.db.engine.file.convert.FileConvert;
import com.rallavex.bcs.db.engine.file.read.csv.CSVFileReader;
import com.rallavex.bcs.db.engine.file.read.handler.SaveToJDBCHandler;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.model.file.FileBackPersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;
import com.rallavex.bcs.db.engine.sql.SqlHelpSelector;
import com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 直连 JDBC 数据源的执行器: metadata, file tables in the UPLOAD_SCHEMA and queries over one
 * connection per call. Subclasses give the driver URL, how a schema is chosen and how a view is
 * replaced.
 */
public abstract class JdbcMetadataExecutor implements DirectMetadataExecutor {

    /**
     * Restricts getTables to tables and views, so other object types the driver reports are
     * neither listed nor searched.
     */
    private static final String[] TABLE_TYPES = {"TABLE", "VIEW"};

    protected final DirectEngineConfig engineConfig;

    /**
     * Each connect opens a new connection, and the caller owns it and must close it.
     */
    protected final ThrowingSupplier<Connection, SQLException> connectionDefaultSupplier;

    protected JdbcMetadataExecutor(DirectEngineConfig engineConfig) {
        this.engineConfig = engineConfig;
        DatasourceConfig datasourceConfig = engineConfig.getDatasourceConfig();
        // driverUrl runs inside this constructor, before any subclass field is initialised, so an
        // override may use only its argument. The URL is fixed here, but the username and password
        // are read from the config at each connect.
        String url = driverUrl(datasourceConfig);
        this.connectionDefaultSupplier = () -> DriverManager.getConnection(url, datasourceConfig.getUsername(),
                datasourceConfig.getPassword());
    }

    protected abstract String driverUrl(DatasourceConfig datasourceConfig);

    /**
     * Must leave connection.getSchema() returning the chosen schema, because listTables and
     * queryTableDetail pass that value to DatabaseMetaData as the schema filter.
     */
    protected abstract void setSchema(Connection conn, String schema) throws SQLException;

    /**
     * Called with the table and view as given by both createView4File and updateFile.
     */
    protected abstract void createOrReplaceView(BasicTable table, BasicTable view);

    /**
     * Chooses the dialect in which SqlHelpSelector builds the DDL, insert and max-key statements.
     */
    protected abstract DatasourceTypeEnum getDatasourceType();

    /**
     * 元数据结果集中 schema 名的列
     */
    protected String schemaColumnLabel() {
        // Drivers that report the schema name in another column can override this; listSchemas and
        // searchTable both read it.
        return "TABLE_SCHEM";
    }

    /**
     * true when the schema is shown to callers
     */
    protected boolean filterSchema(String schemaName) {
        // The name is lower-cased before the lookup, so an entry in DEFAULT_FILTER_SCHEMA_LIST
        // matches only if it is written in lower case.
        return StringUtils.isNotBlank(schemaName)
                && !EngineConfigKey.DEFAULT_FILTER_SCHEMA_LIST.contains(schemaName.toLowerCase(Locale.ROOT));
    }

    @Override
    public List<String> listSchemas(String catalog) {
        try (Connection connection = connectionDefaultSupplier.connect();
             java.sql.ResultSet resultSet = connection.getMetaData().getSchemas()) {
            List<String> schemaNames = new ArrayList<>();
            while (resultSet.next()) {
                String schemaName = resultSet.getString(schemaColumnLabel());
                if (filterSchema(schemaName)) {
                    schemaNames.add(schemaName);
                }
            }
            return schemaNames;
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
    }

    @Override
    public List<Guid> listTables(Guid schemaGuid) {
        List<Guid> tableGuidList = new ArrayList<>();
        try (Connection connection = connectionDefaultSupplier.connect()) {
            // The schema is set first so that connection.getSchema() below gives the schema
            // filter; "%" then matches every table name in it.
            setSchema(connection, schemaGuid.getSchema());
            try (java.sql.ResultSet resultSet = connection.getMetaData()
                    .getTables(connection.getCatalog(), connection.getSchema(), "%", TABLE_TYPES)) {
                while (resultSet.next()) {
                    tableGuidList.add(schemaGuid.tableGuid().setTable(resultSet.getString("TABLE_NAME")));
                }
            }
            return tableGuidList;
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.GET_TABLE_LIST_ERROR, e);
        }
    }

    /**
     * Tables of every shown schema whose names hold the keyword; pageNumber counts from 0 and a
     * pageSize of 0 takes all.
     */
    @Override
    public List<Guid> searchTable(String tableName, int pageSize, int pageNumber) {
        List<Guid> tableGuidList = new ArrayList<>();
        // A null catalog and schema leave those unfiltered, so all schemas are searched. The
        // keyword becomes a LIKE-style pattern, in which a % or _ inside it also acts as a
        // wildcard.
        try (Connection connection = connectionDefaultSupplier.connect();
             java.sql.ResultSet resultSet = connection.getMetaData()
                     .getTables(null, null, "%" + tableName + "%", TABLE_TYPES)) {
            // Rows to skip for the earlier pages, computed as a long so that a large page number
            // does not overflow int.
            long skip = (long) pageSize * pageNumber;
            // Stops reading once the page is full; a pageSize of 0 reads to the end.
            while (resultSet.next() && (pageSize == 0 || tableGuidList.size() < pageSize)) {
                String schemaName = resultSet.getString(schemaColumnLabel());
                // Only rows of shown schemas use up skip, because && stops before skip-- for
                // hidden ones. With pageSize 10 and pageNumber 2, skip starts at 20: the first 20
                // shown rows count it down to 0, and rows from the 21st on are added until 10 are
                // taken.
                if (filterSchema(schemaName) && skip-- <= 0) {
                    tableGuidList.add(new Guid().setSchema(schemaName).setTable(resultSet.getString("TABLE_NAME")));
                }
            }
            return tableGuidList;
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.SEARCH_METADATA_ERROR, e);
        }
    }

    @Override
    public TableData queryTableDetail(Guid tableGuid) {
        TableData tableData = new TableData().setGuid(tableGuid);
        List<TableData.ColumnData> columns = new ArrayList<>();
        tableData.setColumns(columns).setPartitionColumns(new ArrayList<>());
        try (Connection connection = connectionDefaultSupplier.connect()) {
            setSchema(connection, tableGuid.getSchema());
            DatabaseMetaData metaData = connection.getMetaData();
            try (java.sql.ResultSet tables = metaData.getTables(connection.getCatalog(), connection.getSchema(),
                    tableGuid.getTable(), TABLE_TYPES)) {
                // The table name also serves as the lookup pattern, and no row means the table is
                // missing. This EngineException is not an SQLException, so it passes the catch
                // below unchanged.
                if (!tables.next()) {
                    throw new EngineException(EngineErrorCode.GET_TABLE_META_ERROR, "no table " + tableGuid);
                }
                tableData.setDescription(tables.getString("REMARKS"));
            }
            try (java.sql.ResultSet resultSet = metaData.getColumns(connection.getCatalog(), connection.getSchema(),
                    tableGuid.getTable(), "%")) {
                while (resultSet.next()) {
                    TableData.ColumnData columnData = new TableData.ColumnData();
                    columnData.setName(resultSet.getString("COLUMN_NAME"));
                    columnData.setDescription(resultSet.getString("REMARKS"));
                    // Only columnNullable counts as nullable; columnNoNulls and
                    // columnNullableUnknown are both reported as not nullable.
                    columnData.setNull(resultSet.getInt("NULLABLE") == DatabaseMetaData.columnNullable);
                    // A type name the enum does not know (PostgreSQL's int4, float8 ...) falls back to
                    // the column's standard JDBC type.
                    String typeName = resultSet.getString("TYPE_NAME").toUpperCase(Locale.ROOT).replace(' ', '_');
                    // Spaces become underscores before the lookup, so a TYPE_NAME of "double
                    // precision" is looked up as DOUBLE_PRECISION.
                    SourceTypeEnum sourceType = SourceTypeEnum.getInstance(typeName);
                    // VARCHAR is kept only when the type name is VARCHAR itself. Any other name
                    // that the lookup answers with VARCHAR is resolved again from DATA_TYPE, so
                    // int4 with DATA_TYPE 4 maps to JDBCType INTEGER and is looked up as INTEGER.
                    columnData.setSourceType(sourceType != SourceTypeEnum.VARCHAR || sourceType.name().equals(typeName)
                            ? sourceType : SourceTypeEnum.getInstance(JDBCType.valueOf(resultSet.getInt("DATA_TYPE")).getName()));
                    columns.add(columnData);
                }
            }
            return tableData;
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.GET_TABLE_META_ERROR, e);
        }
    }

    @Override
    public boolean testAccessible() {
        try (Connection connection = connectionDefaultSupplier.connect()) {
            // Waits up to 5 seconds for the driver to confirm the connection; failing to connect
            // at all also gives false.
            return connection.isValid(5);
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public BasicTable createTable4File(FilePersistenceInfo persistenceInfo) {
        // The file table is created from its persistence target like any other table.
        return createTable(persistenceInfo.getPersistenceTarget());
    }

    @Override
    public BasicTable createTable(BasicTable basicTable) {
        // Runs in the UPLOAD_SCHEMA through submitDDL, and the same BasicTable is returned
        // unchanged.
        submitDDL(SqlHelpSelector.getInstance().buildCreateTableSql(getDatasourceType(), basicTable, null));
        return basicTable;
    }

    /**
     * Loads the file's rows, each with the partition value appended, and returns the range of
     * primary keys they were given.
     */
    @Override
    public Pair<Long, Long> persistence(FilePersistenceInfo persistenceInfo) {
        // Overloads are chosen by static type, so a FileBackPersistenceInfo passed as a
        // FilePersistenceInfo arrives here and is routed to its own reader.
        if (persistenceInfo instanceof FileBackPersistenceInfo) {
            return persistence((FileBackPersistenceInfo) persistenceInfo);
        }
        // The last argument is true exactly when the target has a partition, which matches the
        // extra parameter that load counts for the partition value.
        return load(persistenceInfo.getPersistenceTarget(), handler -> FileReaderSelector.getInstance()
                .readAndCheckFile(FileConvert.convert2FileReadInfo(persistenceInfo), handler, null,
                        persistenceInfo.getPersistenceTarget().getPartition() != null));
    }

    @Override
    public Pair<Long, Long> persistence(FileBackPersistenceInfo persistenceInfo) {
        // Data being persisted back is always read as CSV.
        return load(persistenceInfo.getPersistenceTarget(), handler -> new CSVFileReader()
                .readPersistenceData(FileConvert.convertBack2FileReadInfo(persistenceInfo), handler, null,
                        persistenceInfo.getPersistenceTarget().getPartition() != null));
    }

    private Pair<Long, Long> load(BasicTable table, Consumer<SaveToJDBCHandler> reader) {
        // With a maximum of 120 before the load and 30 rows inserted, the result is (121, 150). An
        // empty table reads as 0, so its first load starts at 1, and a load that inserts nothing
        // gives (121, 120).
        long before = queryMaxPrimaryKey(table);
        String insertSql = SqlHelpSelector.getInstance().buildPrepareInsertSql(getDatasourceType(), table);
        // One parameter per column, plus one for the partition value when the table has a
        // partition.
        int columnSize = table.getColumns().size() + (table.getPartition() == null ? 0 : 1);
        try (Connection connection = connectionDefaultSupplier.connect()) {
            // Inserts go to the UPLOAD_SCHEMA, where submitDDL created the table.
            setUploadSchema(connection);
            try (PreparedStatement statement = connection.prepareStatement(insertSql)) {
                // The reader runs inside this block and must finish before the statement and
                // connection close.
                reader.accept(new SaveToJDBCHandler(statement, columnSize));
            }
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
        return Pair.of(before + 1, queryMaxPrimaryKey(table));
    }

    private long queryMaxPrimaryKey(BasicTable table) {
        QueryRequest request = SqlHelpSelector.getInstance().buildQueryMaxPrimaryKey(getDatasourceType(), table);
        // The first column of the first row holds the maximum; a null maximum is read as 0.
        Object max = query(request, null).getData().get(0).get(0);
        return max == null ? 0L : ((Number) max).longValue();
    }

    @Override
    public void createView4File(BasicTable oldTable, BasicTable newTable) {
        createOrReplaceView(oldTable, newTable);
    }

    @Override
    public boolean updateFile(BasicTable oldTable, BasicTable newTable) {
        // Reports true whenever createOrReplaceView returns without throwing.
        createOrReplaceView(oldTable, newTable);
        return true;
    }

    @Override
    public boolean removeFile(Guid tableGuid, Guid viewGuid) {
        // The view is dropped before the table. A null guid, or one with a blank table name, skips
        // that drop, and true is returned whenever no exception occurs.
        if (null != viewGuid && StringUtils.isNotBlank(viewGuid.getTable())) {
            submitDDL(SqlHelpSelector.getInstance().buildDropViewSql(getDatasourceType(), viewGuid));
        }
        if (null != tableGuid && StringUtils.isNotBlank(tableGuid.getTable())) {
            submitDDL(SqlHelpSelector.getInstance().buildDropTableSql(getDatasourceType(), tableGuid));
        }
        return true;
    }

    @Override
    public boolean removePartition(BasicTable table, Pair<Long, Long> offset, String partitionValue) {
        // The statement is built from the key range in offset and the partition value, and it runs
        // in the UPLOAD_SCHEMA.
        submitDDL(SqlHelpSelector.getInstance().buildDropPartitionSql(getDatasourceType(), table, offset, partitionValue));
        return true;
    }

    /**
     * Runs the query within maxQueryTime milliseconds (none when null).
     */
    @Override
    public QueryData query(QueryRequest queryRequest, Long maxQueryTime) {
        try (Connection connection = connectionDefaultSupplier.connect();
             Statement statement = connection.createStatement()) {
            if (maxQueryTime != null) {
                // Milliseconds become whole seconds, rounded up and at least 1, since a timeout of
                // 0 means no limit in JDBC: 1500 gives 2, and 200 gives 1.
                statement.setQueryTimeout((int) Math.max(1, (maxQueryTime + 999) / 1000));
            }
            try (java.sql.ResultSet resultSet = statement.executeQuery(queryRequest.getSql())) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                List<BasicColumn> columns = new ArrayList<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // Column labels keep SQL aliases, and the driver's type name becomes the
                    // column type.
                    columns.add(new BasicColumn(metaData.getColumnLabel(i), metaData.getColumnTypeName(i)));
                }
                List<List<Object>> rows = new ArrayList<>();
                while (resultSet.next()) {
                    List<Object> row = new ArrayList<>();
                    for (int i = 1; i <= columns.size(); i++) {
                        // The whole result is held in memory as getObject values before the
                        // connection closes.
                        row.add(resultSet.getObject(i));
                    }
                    rows.add(row);
                }
                return new QueryData(rows, columns);
            }
        } catch (SQLException e) {
            // Only the message is kept; the SQLException itself is not attached.
            throw new EngineException(QueryErrorCode.QUERY_ERROR, e.getMessage());
        }
    }

    /**
     * The connection stays open while the caller reads the result set.
     */
    @Override
    public ResultSet query(QueryRequest queryRequest) {
        try {
            Statement statement = connectionDefaultSupplier.connect().createStatement();
            // The statement closes itself once the caller closes the returned result set.
            statement.closeOnCompletion();
            return new JDBCResultSet(statement.executeQuery(queryRequest.getSql()));
        } catch (SQLException e) {
            throw new EngineException(QueryErrorCode.QUERY_ERROR, e.getMessage());
        }
    }

    /**
     * Runs DDL or DML in the UPLOAD_SCHEMA, where the file tables are.
     */
    protected void submitDDL(String sql) {
        try (Connection connection = connectionDefaultSupplier.connect()) {
            // Unqualified names in the SQL resolve in the UPLOAD_SCHEMA.
            setUploadSchema(connection);
            try (Statement statement = connection.createStatement()) {
                statement.execute(sql);
            }
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
    }

    private void setUploadSchema(Connection connection) throws SQLException {
        // A blank or missing UPLOAD_SCHEMA leaves the connection in its default schema.
        String uploadSchema = engineConfig.getValue(EngineConfigKey.UPLOAD_SCHEMA);
        if (StringUtils.isNotBlank(uploadSchema)) {
            setSchema(connection, uploadSchema);
        }
    }

    /**
     * Nothing is held between calls, so there is nothing to release.
     */
    @Override
    public void close() throws EngineException {
    }
}
