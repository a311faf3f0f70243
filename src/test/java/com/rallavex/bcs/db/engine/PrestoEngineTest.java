package com.rallavex.bcs.db.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.QueryErrorCode;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.PostgresDatasourceConfig;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;
import com.rallavex.bcs.db.engine.model.query.SupportCancelQueryId;
import com.rallavex.bcs.db.engine.trino.model.PrestoClient;
import com.rallavex.bcs.db.engine.utils.HiveUtils;
import com.rallavex.bcs.stubs.presto.PrestoStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PRESTO engine jobs through the services, against the stand-in coordinator and, for schemas,
 * the local MariaDB in place of HiveServer2.
 */
class PrestoEngineTest {

    /**
     * The PostgreSQL schema that every catalog test reads through the coordinator.
     */
    private static final String SCHEMA = "bcs_presto";

    private static PrestoStandIn coordinator;

    @BeforeAll
    static void start() throws Exception {
        // The PostgreSQL schema is dropped with CASCADE and rebuilt on each run, so its rows and
        // comment are always as the tests expect. The MySQL database is dropped so that addSchema
        // starts from nothing.
        coordinator = new PrestoStandIn();
        LocalDatabases.run(LocalDatabases.postgres(), "DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE",
                "CREATE SCHEMA " + SCHEMA, "CREATE TABLE " + SCHEMA + ".staff (id INT NOT NULL, name VARCHAR(20))",
                "COMMENT ON COLUMN " + SCHEMA + ".staff.name IS 'full name'",
                "INSERT INTO " + SCHEMA + ".staff VALUES (1, 'ann'), (2, 'ben'), (3, 'cid')");
        LocalDatabases.run(LocalDatabases.mysql(), "DROP DATABASE IF EXISTS bcs_presto_hive");
    }

    @AfterAll
    static void stop() {
        coordinator.close();
    }

    /**
     * Each call builds a new config, so a test can change one without touching the others.
     */
    private static EngineConfig presto() {
        EngineConfig config = new EngineConfig();
        config.setEngineType(EngineTypeEnum.PRESTO);
        config.setUrl(coordinator.getUrl());
        config.setUser("analyst");
        return config;
    }

    /**
     * Only submits the query and returns its id. Rows are fetched later through queryData or
     * query.
     */
    private static QueryId submit(EngineConfig config, String sql) {
        QueryRequest request = new QueryRequest();
        request.setSql(sql);
        return QueryEngineService.getInstance().submitQuery(config, request);
    }

    @Test
    void catalogsAreAddedTestedAndDeleted() {
        EngineConfig config = presto();
        CatalogService catalogs = CatalogService.INSTANCE;
        PostgresDatasourceConfig source = LocalDatabases.postgres();
        assertTrue(catalogs.testCatalog(EngineTypeEnum.PRESTO, config, source));
        // The catalog is added as "PgCatalog" but its schemas are listed under the lowercase
        // "pgcatalog". Listing with the original casing still finds the schema.
        assertTrue(catalogs.addCatalog(EngineTypeEnum.PRESTO, "PgCatalog", config, source));
        assertTrue(MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.PRESTO, config, "pgcatalog")
                .contains(new Guid("pgcatalog", SCHEMA, null)));
        assertTrue(MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.PRESTO, config, "PgCatalog").stream()
                .anyMatch(it -> SCHEMA.equals(it.getSchema())));
        assertTrue(catalogs.clearCatalogCache(EngineTypeEnum.PRESTO, "pgcatalog", config));
        assertTrue(catalogs.deleteCatalog(EngineTypeEnum.PRESTO, "PgCatalog", config));
        // A catalog that is already deleted cannot be deleted again; the second attempt fails with
        // INTERNAL_ERROR.
        assertEquals(EngineErrorCode.INTERNAL_ERROR, assertThrows(EngineException.class,
                () -> catalogs.deleteCatalog(EngineTypeEnum.PRESTO, "PgCatalog", config)).getErrorCode());

        // Changing the shared source's port to 1 makes testCatalog return false, while addCatalog
        // throws CONNECTION_REFUSED.
        source.setPort("1");
        assertFalse(catalogs.testCatalog(EngineTypeEnum.PRESTO, config, source));
        assertEquals(EngineErrorCode.CONNECTION_REFUSED, assertThrows(EngineException.class,
                () -> catalogs.addCatalog(EngineTypeEnum.PRESTO, "closed", config, source)).getErrorCode());
    }

    @Test
    void metadataAndQueriesPageThroughTheCoordinator() {
        EngineConfig config = presto();
        assertTrue(CatalogService.INSTANCE.addCatalog(EngineTypeEnum.PRESTO, "pg", config, LocalDatabases.postgres()));
        assertEquals(Collections.singletonList(new Guid("pg", SCHEMA, "staff")),
                MetadataService.INSTANCE.queryTableList(EngineTypeEnum.PRESTO, config, new Guid("pg", SCHEMA, null)));
        assertEquals(Collections.singletonList(new Guid("pg", SCHEMA, "staff")), MetadataService.INSTANCE
                .searchTable(EngineTypeEnum.PRESTO, config, Collections.singletonList("pg"), "staf", 10, 0));
        TableData detail = MetadataService.INSTANCE.queryTableDetail(EngineTypeEnum.PRESTO, config, new Guid("pg", SCHEMA, "staff"));
        assertEquals(Arrays.asList("id", "name"),
                detail.getColumns().stream().map(TableData.ColumnData::getName).collect(Collectors.toList()));
        assertEquals(SourceTypeEnum.INTEGER, detail.getColumns().get(0).getSourceType());
        assertEquals("full name", detail.getColumns().get(1).getDescription());

        String sql = "SELECT id, name FROM pg." + SCHEMA + ".staff ORDER BY id";
        // Rows come back as Java values matching the source types: integers for id and strings for
        // name. Column type names are lowercase Presto types.
        QueryData data = QueryEngineService.getInstance().queryData(config, submit(config, sql), 5000L);
        assertEquals(Arrays.asList(Arrays.asList(1, "ann"), Arrays.asList(2, "ben"), Arrays.asList(3, "cid")), data.getData());
        assertEquals(Arrays.asList("integer", "varchar"),
                data.getColumns().stream().map(BasicColumn::getType).collect(Collectors.toList()));

        // The ResultSet is consumed row by row while hasNext is true. getObject(1) yields the name
        // column, so column indexes here start at 0.
        ResultSet resultSet = QueryEngineService.getInstance().query(config, submit(config, sql));
        List<Object> names = new ArrayList<>();
        while (resultSet.hasNext()) {
            names.add(resultSet.getObject(1));
        }
        assertEquals(Arrays.asList("ann", "ben", "cid"), names);

        // A query naming an unknown column fails when its data is read, not when it is submitted,
        // and it fails with QUERY_ERROR.
        EngineException error = assertThrows(EngineException.class, () -> QueryEngineService.getInstance()
                .queryData(config, submit(config, "SELECT nothing FROM pg." + SCHEMA + ".staff"), null));
        assertEquals(QueryErrorCode.QUERY_ERROR, error.getErrorCode());
    }

    @Test
    void cancelledQueryIsDeletedOnTheCoordinator() {
        EngineConfig config = presto();
        CatalogService.INSTANCE.addCatalog(EngineTypeEnum.PRESTO, "pgcancel", config, LocalDatabases.postgres());
        QueryId submitted = submit(config, "SELECT id FROM pgcancel." + SCHEMA + ".staff");
        List<QueryId> cancelled = new ArrayList<>();
        // The wrapper reuses the submitted id and first URI and adds a handler that records
        // cancelled ids in a local list, reporting itself as always available.
        SupportCancelQueryId queryId = new SupportCancelQueryId(submitted.getValue(), submitted.getFirstUri(),
                new SupportCancelQueryId.CancelHandler() {
                    public boolean isSetCancel(QueryId id) {
                        return cancelled.contains(id);
                    }

                    public boolean setCancel(QueryId id) {
                        return cancelled.add(id);
                    }

                    public boolean isAvailable() {
                        return true;
                    }
                });
        // Through the wrapper, reading a cancelled query fails with QUERY_HAS_BEEN_CANCEL. The
        // plain id sees the coordinator's HTTP error, because the query was deleted there.
        assertTrue(QueryEngineService.getInstance().cancelQuery(config, queryId));
        assertEquals(QueryErrorCode.QUERY_HAS_BEEN_CANCEL, assertThrows(EngineException.class,
                () -> QueryEngineService.getInstance().queryData(config, queryId, null)).getErrorCode());
        assertEquals(QueryErrorCode.PRESTO_HTTP_RESPONSE_CODE_ERROR, assertThrows(EngineException.class,
                () -> QueryEngineService.getInstance().queryData(config, submitted, null)).getErrorCode());
    }

    @Test
    void systemCatalogRunsVirtualDatasetDdlAndSchemasGoThroughHiveJdbc() {
        EngineConfig config = presto();
        // With a system catalog, each DDL or DML statement passes through VDSService and returns
        // true. The view scales a by 10, so reading it gives 10, 20 and 30.
        assertTrue(CatalogService.INSTANCE.addSystemCatalog(EngineTypeEnum.PRESTO, "hive", config));
        for (String ddl : new String[]{"CREATE SCHEMA hive.s1", "CREATE TABLE hive.s1.t (a INT)",
                "INSERT INTO hive.s1.t VALUES (1), (2), (3)", "CREATE VIEW hive.s1.v AS SELECT a * 10 AS b FROM hive.s1.t"}) {
            assertTrue(VDSService.getInstance().submit(config, new VDSService.VDSSubmitRequest(ddl)));
        }
        assertEquals(Arrays.asList(Collections.singletonList(10), Collections.singletonList(20), Collections.singletonList(30)),
                QueryEngineService.getInstance().queryData(config, submit(config, "SELECT b FROM hive.s1.v ORDER BY b"), null).getData());
        // A failed statement, here dropping a view that does not exist, is raised as an
        // EngineException instead of returning false.
        assertThrows(EngineException.class, () -> VDSService.getInstance().submit(config,
                new VDSService.VDSSubmitRequest("DROP VIEW hive.s1.nothing")));
        // Clearing the table cache with an empty table list still succeeds.
        assertTrue(CatalogService.INSTANCE.clearTableCache(EngineTypeEnum.PRESTO, Collections.emptyList(), config));

        // Schema calls go over HIVE_JDBC_URL. A closed port makes addSchema fail with
        // CONNECTION_REFUSED.
        config.setValue("HIVE_JDBC_URL", "jdbc:hive2://127.0.0.1:1/default");
        assertEquals(EngineErrorCode.CONNECTION_REFUSED, assertThrows(EngineException.class,
                () -> CatalogService.INSTANCE.addSchema(EngineTypeEnum.PRESTO, new Guid("hive", "s2", null), config)).getErrorCode());
        // MySQL takes the place of HiveServer2 here, so a schema added to catalog "hive" shows up
        // as a MySQL database of the same name.
        config.setValue("HIVE_JDBC_URL", String.format("jdbc:mysql://%s:%s/?user=%s", LocalDatabases.mysql().getHostname(),
                LocalDatabases.mysql().getPort(), LocalDatabases.mysql().getUsername()));
        Guid schema = new Guid("hive", "bcs_presto_hive", null);
        Guid mysqlSchema = new Guid("mysql", "bcs_presto_hive", null);
        assertTrue(CatalogService.INSTANCE.addSchema(EngineTypeEnum.PRESTO, schema, config));
        assertTrue(MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.NORMAL,
                LocalDatabases.direct(LocalDatabases.mysql(), null), "mysql").contains(mysqlSchema));
        // Adding the same schema a second time still returns true. deleteSchema then removes the
        // database, and MySQL no longer lists it.
        assertTrue(CatalogService.INSTANCE.addSchema(EngineTypeEnum.PRESTO, schema, config));
        assertTrue(CatalogService.INSTANCE.deleteSchema(EngineTypeEnum.PRESTO, schema, config));
        assertFalse(MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.NORMAL,
                LocalDatabases.direct(LocalDatabases.mysql(), null), "mysql").contains(mysqlSchema));
    }

    @Test
    void aCoordinatorBusyOnceIsAskedAgainOnTheSameConnection() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port. The handler sends 503 "busy" on its first call
        // and a JSON body with id "q" on every later call.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            boolean first = calls.getAndIncrement() == 0;
            byte[] body = (first ? "busy" : "{\"id\":\"q\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(first ? 503 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        busy.start();
        try {
            OkHttpClient http = new OkHttpClient();
            URI uri = URI.create("http://127.0.0.1:" + busy.getAddress().getPort() + "/v1/statement/q/1");
            PrestoClient client = new PrestoClient(http, uri, false);
            // The client retries after the 503 and returns the second answer. Exactly two calls
            // were made, and the pool holds a single connection afterwards, so the retry reused
            // the same connection.
            assertEquals("q", client.submit(client.getRequest(uri)).getId());
            assertEquals(2, calls.get());
            assertEquals(1, http.connectionPool().connectionCount());
        } finally {
            busy.stop(0);
        }
    }

    @Test
    void hiveSchemaCallsCloseEveryStatementTheyOpen() throws Exception {
        DatasourceConfig mysql = LocalDatabases.mysql();
        LocalDatabases.run(mysql, "DROP DATABASE IF EXISTS bcs_hive_utils");
        List<Statement> opened = new ArrayList<>();
        try (Connection server = DriverManager.getConnection(String.format("jdbc:mysql://%s:%s/", mysql.getHostname(),
                mysql.getPort()), mysql.getUsername(), mysql.getPassword())) {
            // The proxy forwards every call to the real connection and records any Statement it
            // returns, so every statement the helpers create gets counted.
            Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{Connection.class}, (proxy, method, args) -> {
                        Object result = method.invoke(server, args);
                        if (result instanceof Statement) {
                            opened.add((Statement) result);
                        }
                        return result;
                    });
            HiveUtils.createDatabase(connection, "bcs_hive_utils");
            HiveUtils.submitDDL(connection, "CREATE TABLE bcs_hive_utils.t (a INT)");
            HiveUtils.dropDatabase(connection, "bcs_hive_utils");
            // Creating the database, running the DDL and dropping the database opened five
            // statements between them, and every one of them has to be closed by the time these
            // calls return.
            assertEquals(5, opened.size());
            for (Statement statement : opened) {
                assertTrue(statement.isClosed());
            }
        }
    }
}
