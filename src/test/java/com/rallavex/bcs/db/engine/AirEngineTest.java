/*
 * Drives AIR engine work through the CatalogService, MetadataService, QueryEngineService and
 * VDSService singletons, with a PostgreSQL schema created once as the source data. One test walks
 * a system catalog through adding and deleting a schema. Another walks a source catalog through
 * metadata calls, queries, a view and deletion. The last checks the error code that each metadata
 * call reports for an unknown catalog. The air helper builds the engine config that every test
 * passes to the services.
 */
package com.rallavex.bcs.db.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.bcs.db.engine.model.datasource.PostgresDatasourceConfig;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AIR engine jobs through the services, against the stand-in SDK and a PostgreSQL source.
 */
class AirEngineTest {

    private static final String SCHEMA = "bcs_air";

    /**
     * The schema is dropped with CASCADE and created again, so each run starts from the same two
     * rows. The table comment is what queryTableDetail later reports as the description.
     */
    @BeforeAll
    static void createSource() throws Exception {
        LocalDatabases.run(LocalDatabases.postgres(), "DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE",
                "CREATE SCHEMA " + SCHEMA, "CREATE TABLE " + SCHEMA + ".members (id INT NOT NULL, name VARCHAR(20))",
                "COMMENT ON TABLE " + SCHEMA + ".members IS 'the members'",
                "INSERT INTO " + SCHEMA + ".members VALUES (1, 'ann'), (2, 'ben')");
    }

    /**
     * Each test calls this with its own tenant id, which is stored under the AIR_ENGINE_TENANT_ID
     * key of the config.
     */
    static EngineConfig air(String tenant) {
        EngineConfig config = new EngineConfig();
        config.setEngineType(EngineTypeEnum.AIR);
        config.setUrl("http://air.stand-in");
        config.setUser("analyst");
        config.setValue("AIR_ENGINE_TENANT_ID", tenant);
        return config;
    }

    /**
     * The returned QueryId is the handle that queryData, query and cancelQuery take later.
     */
    private static QueryId submit(EngineConfig config, String sql) {
        QueryRequest request = new QueryRequest();
        request.setSql(sql);
        request.setQueryMode(1);
        return QueryEngineService.getInstance().submitQuery(config, request);
    }

    @Test
    void systemCatalogHoldsSchemas() {
        EngineConfig config = air("system");
        CatalogService catalogs = CatalogService.INSTANCE;
        // System catalog life cycle: a schema added to the catalog is listed by querySchemaList
        // until deleteSchema removes it.
        assertTrue(catalogs.addSystemCatalog(EngineTypeEnum.AIR, "sys", config));
        assertTrue(catalogs.addSchema(EngineTypeEnum.AIR, new Guid("sys", "s1", null), config));
        assertTrue(MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.AIR, config, "sys").contains(new Guid("sys", "s1", null)));
        assertTrue(catalogs.deleteSchema(EngineTypeEnum.AIR, new Guid("sys", "s1", null), config));
        assertFalse(MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.AIR, config, "sys").contains(new Guid("sys", "s1", null)));
        assertTrue(catalogs.deleteSystemCatalog(EngineTypeEnum.AIR, "sys", config));
        // Deleting the catalog a second time throws, since it was already deleted above.
        assertThrows(EngineException.class, () -> catalogs.deleteSystemCatalog(EngineTypeEnum.AIR, "sys", config));
    }

    @Test
    void sourceCatalogServesMetadataQueriesAndViews() {
        EngineConfig config = air("source");
        CatalogService catalogs = CatalogService.INSTANCE;
        PostgresDatasourceConfig source = LocalDatabases.postgres();
        assertTrue(catalogs.addCatalog(EngineTypeEnum.AIR, "pg", config, source));
        assertTrue(catalogs.testCatalog(EngineTypeEnum.AIR, config, source));
        assertTrue(catalogs.updateCatalog(EngineTypeEnum.AIR, "pg", config, source));
        // The source catalog takes no added schemas: addSchema throws here, while it succeeded on
        // the system catalog.
        assertThrows(EngineException.class, () -> catalogs.addSchema(EngineTypeEnum.AIR, new Guid("pg", "s1", null), config));
        assertTrue(catalogs.clearCatalogCache(EngineTypeEnum.AIR, "pg", config));
        assertTrue(catalogs.clearTableCache(EngineTypeEnum.AIR, Collections.singletonList(new Guid("pg", SCHEMA, "members")), config));
        // Clearing the cache of a table the source does not have throws instead of returning
        // false.
        assertThrows(EngineException.class, () -> catalogs.clearTableCache(EngineTypeEnum.AIR,
                Collections.singletonList(new Guid("pg", SCHEMA, "nobody")), config));

        assertTrue(MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.AIR, config, "pg").contains(new Guid("pg", SCHEMA, null)));
        assertEquals(Collections.singletonList(new Guid("pg", SCHEMA, "members")),
                MetadataService.INSTANCE.queryTableList(EngineTypeEnum.AIR, config, new Guid("pg", SCHEMA, null)));
        // A search for the partial name "memb" in catalog pg finds the members table.
        assertEquals(Collections.singletonList(new Guid("pg", SCHEMA, "members")), MetadataService.INSTANCE
                .searchTable(EngineTypeEnum.AIR, config, Collections.singletonList("pg"), "memb", 10, 0));
        TableData detail = MetadataService.INSTANCE.queryTableDetail(EngineTypeEnum.AIR, config, new Guid("pg", SCHEMA, "members"));
        assertEquals("the members", detail.getDescription());
        // The column names are sorted before the comparison, so the check does not depend on the
        // order in which the engine returns them.
        assertEquals(Arrays.asList("id", "name"), detail.getColumns().stream().map(TableData.ColumnData::getName)
                .sorted().collect(Collectors.toList()));
        TableData.ColumnData id = detail.getColumns().stream().filter(it -> it.getName().equals("id")).findFirst().get();
        assertEquals(SourceTypeEnum.INTEGER, id.getSourceType());
        // The id column has no comment, so its description falls back to the column name.
        assertEquals("id", id.getDescription());

        QueryId queryId = submit(config, "SELECT id, name FROM pg." + SCHEMA + ".members ORDER BY id");
        assertEquals(Arrays.asList(Arrays.asList(1, "ann"), Arrays.asList(2, "ben")),
                QueryEngineService.getInstance().queryData(config, queryId, 1000L).getData());
        // For the AIR engine, query returns null for the same QueryId whose rows queryData
        // returned.
        assertNull(QueryEngineService.getInstance().query(config, queryId));
        assertTrue(QueryEngineService.getInstance().cancelQuery(config, queryId));
        // The first cancel of a query answers true; a second cancel of the same query answers
        // false.
        assertFalse(QueryEngineService.getInstance().cancelQuery(config, queryId));

        // A CREATE VIEW sent through VDSService makes a view that a plain query then reads under
        // the pg catalog, like a table.
        assertTrue(VDSService.getInstance().submit(config, new VDSService.VDSSubmitRequest(
                "CREATE VIEW pg." + SCHEMA + ".names AS SELECT name FROM pg." + SCHEMA + ".members")));
        // A null third argument to queryData is accepted.
        List<List<Object>> names = QueryEngineService.getInstance().queryData(config,
                submit(config, "SELECT name FROM pg." + SCHEMA + ".names ORDER BY name"), null).getData();
        assertEquals(Arrays.asList(Collections.singletonList("ann"), Collections.singletonList("ben")), names);
        // A SELECT on a missing table, sent to VDSService, fails with the SUBMIT_REQUEST_ERROR
        // code.
        EngineException vdsError = assertThrows(EngineException.class, () -> VDSService.getInstance().submit(config,
                new VDSService.VDSSubmitRequest("SELECT * FROM pg." + SCHEMA + ".nothing")));
        assertEquals("SUBMIT_REQUEST_ERROR", vdsError.getErrorCode().getCode());

        assertTrue(catalogs.deleteCatalog(EngineTypeEnum.AIR, "pg", config));
        // After the catalog is deleted, the same source pointed at port 1 makes testCatalog answer
        // false instead of throwing.
        source.setPort("1");
        assertFalse(catalogs.testCatalog(EngineTypeEnum.AIR, config, source));
    }

    @Test
    void unknownCatalogGivesTheMappedError() {
        // Under this config there is no catalog called nowhere, so each metadata call fails with
        // the error code of its own operation.
        EngineConfig config = air("empty");
        EngineException error = assertThrows(EngineException.class,
                () -> MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.AIR, config, "nowhere"));
        assertEquals(EngineErrorCode.GET_SCHEMA_LIST_ERROR, error.getErrorCode());
        assertEquals(EngineErrorCode.GET_TABLE_LIST_ERROR, assertThrows(EngineException.class,
                () -> MetadataService.INSTANCE.queryTableList(EngineTypeEnum.AIR, config, new Guid("nowhere", "s", null)))
                .getErrorCode());
        assertEquals(EngineErrorCode.GET_TABLE_META_ERROR, assertThrows(EngineException.class,
                () -> MetadataService.INSTANCE.queryTableDetail(EngineTypeEnum.AIR, config, new Guid("nowhere", "s", "t")))
                .getErrorCode());
        assertThrows(EngineException.class, () -> CatalogService.INSTANCE.updateCatalog(EngineTypeEnum.AIR, "nowhere",
                config, LocalDatabases.postgres()));
        // A request without SQL is refused with an EngineException.
        assertThrows(EngineException.class, () -> QueryEngineService.getInstance().submitQuery(config, new QueryRequest()));
    }
}
