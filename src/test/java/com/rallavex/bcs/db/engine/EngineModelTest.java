/*
 * Tests the parts of the engine that need no running server: how config values and their fallbacks
 * are looked up, how each service picks an adaptor by engine type and rejects missing arguments,
 * and which text the Guid helpers and SQL builders produce. Each test builds its own objects and
 * shares nothing with the others. The expected strings pin down exact spacing and quoting, so a
 * change to a builder's output shows up here first.
 */
package com.rallavex.bcs.db.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavex.bcs.db.engine.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.constants.FileDelimiterEnum;
import com.rallavex.bcs.db.engine.constants.FileQuoteEnum;
import com.rallavex.bcs.db.engine.constants.UploadTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.McDatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.PostgresDatasourceConfig;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.sql.SqlHelpSelector;
import com.rallavex.bcs.db.engine.sql.extra.CreateHiveTableExtraInfo;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;
import com.rallavex.bcs.db.engine.utils.GuidUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Config values, service routing and the Guid forms the SQL helpers write.
 */
class EngineModelTest {

    @Test
    void configValuesWithDefaultsAndTheUploadSchemaFallback() {
        // A fresh EngineConfig has no READ_TIME_OUT, so the one-argument getValue gives null and
        // the two-argument form gives the default 20000. Once 5 is set, the stored value wins over
        // the default.
        EngineConfig config = new EngineConfig();
        assertNull(config.getValue("READ_TIME_OUT"));
        assertEquals(20000, (int) config.getValue("READ_TIME_OUT", 20000));
        config.setValue("READ_TIME_OUT", 5);
        assertEquals(5, (int) config.getValue("READ_TIME_OUT", 20000));

        // UPLOAD_SCHEMA falls back to FILTER_SCHEMA while it has no value of its own, so it reads
        // "staging" here. After UPLOAD_SCHEMA is set to "uploads", that explicit value is returned
        // instead.
        config.setValue("FILTER_SCHEMA", "staging");
        assertEquals("staging", config.getValue("UPLOAD_SCHEMA"));
        config.setValue("UPLOAD_SCHEMA", "uploads");
        assertEquals("uploads", config.getValue("UPLOAD_SCHEMA"));

        // For a direct config over a MaxCompute datasource, UPLOAD_SCHEMA reads as the
        // datasource's project, "project_a", even after setValue stores "ignored" under that key.
        McDatasourceConfig maxCompute = new McDatasourceConfig();
        maxCompute.setDatasourceType(DatasourceTypeEnum.MAXCOMPUTE);
        maxCompute.setProject("project_a");
        DirectEngineConfig direct = new DirectEngineConfig(maxCompute);
        direct.setValue("UPLOAD_SCHEMA", "ignored");
        assertEquals("project_a", direct.getValue("UPLOAD_SCHEMA"));
        // A direct config always reports the NORMAL engine type, and its dialect is the
        // datasource's own type.
        assertEquals(EngineTypeEnum.NORMAL, direct.getEngineType());
        assertEquals(DatasourceTypeEnum.MAXCOMPUTE, direct.getDialectType());
        // A DatasourceConfig with no datasource type set is refused at construction with an
        // EngineException.
        assertThrows(EngineException.class, () -> new DirectEngineConfig(new DatasourceConfig()));
    }

    @Test
    void datasourceConfigIsParsedIntoTheTypesClass() {
        // datasourceConfig parses the JSON into the class that belongs to the enum constant, which
        // is why the cast to PostgresDatasourceConfig succeeds and the database name can be read
        // back.
        DatasourceConfig parsed = DatasourceTypeEnum.POSTGRESQL.datasourceConfig(
                "{\"datasourceType\":\"POSTGRESQL\",\"hostname\":\"db\",\"port\":\"5432\",\"databaseName\":\"sales\"}");
        assertEquals("sales", ((PostgresDatasourceConfig) parsed).getDatabaseName());
        // Two configs parsed separately from the same JSON compare equal, so DirectEngineConfig
        // equality depends on content and not on identity.
        assertEquals(new DirectEngineConfig(parsed), new DirectEngineConfig(DatasourceTypeEnum.POSTGRESQL.datasourceConfig(
                "{\"datasourceType\":\"POSTGRESQL\",\"hostname\":\"db\",\"port\":\"5432\",\"databaseName\":\"sales\"}")));
    }

    /**
     * Checks that the call fails with an EngineException carrying ILLEGAL_ARGUMENT, not just any
     * exception.
     */
    private static void assertIllegal(Executable call) {
        assertEquals(EngineErrorCode.ILLEGAL_ARGUMENT, assertThrows(EngineException.class, call).getErrorCode());
    }

    @Test
    void servicesRouteByEngineTypeAndRejectNulls() {
        // Every engine type has both a catalog adaptor and a query adaptor, and each adaptor
        // reports the type it was chosen for.
        for (EngineTypeEnum type : EngineTypeEnum.values()) {
            assertEquals(type, CatalogService.INSTANCE.getCatalogAdaptor(type).engineType());
            assertEquals(type, QueryEngineService.getInstance().getAdaptor(type).engineType());
        }
        // A null engine type, a null config or a null table each fail as an illegal argument
        // before any adaptor is reached.
        assertIllegal(() -> CatalogService.INSTANCE.getCatalogAdaptor(null));
        assertIllegal(() -> FileService.getInstance().getFileAdaptor(null));
        assertIllegal(() -> QueryEngineService.getInstance().getAdaptor(null));
        assertIllegal(() -> QueryEngineService.getInstance().submitQuery(null, new QueryRequest()));
        assertIllegal(() -> QueryEngineService.getInstance().queryData(null, null, null));
        assertIllegal(() -> FileService.getInstance().remove(null, null, null));
        assertIllegal(() -> FileService.getInstance().createTable(new EngineConfig(), null));
        assertIllegal(() -> VDSService.getInstance().submit(null, new VDSService.VDSSubmitRequest("select 1")));
        // A direct MySQL config is refused by VDS submit with the same code as a null config, so
        // the config type is checked and not just its presence.
        assertIllegal(() -> VDSService.getInstance().submit(new DirectEngineConfig(LocalDatabases.mysql()),
                new VDSService.VDSSubmitRequest("select 1")));
        // A null engine type here surfaces only as some RuntimeException, so this line checks no
        // error code.
        assertThrows(RuntimeException.class, () -> MetadataService.INSTANCE.querySchemaList(null, new EngineConfig(), "c"));
        // A search key containing a space is invalid, while non-ASCII letters, digits and an
        // underscore are accepted.
        assertFalse(MetadataService.INSTANCE.checkSearchKeyValid("a b"));
        assertTrue(MetadataService.INSTANCE.checkSearchKeyValid("表_1"));
    }

    @Test
    void guidFormsOfTheSqlHelpersAndThePrestoAdaptor() {
        // toPrestoString double-quotes every part; toString joins the parts with dots and
        // backquotes only a part that itself contains a dot, as with "a.b". GuidUtils.parse reads
        // that form back into an equal Guid.
        Guid table = new Guid("hive", "sales", "orders");
        assertEquals("\"hive\".\"sales\".\"orders\"", table.toPrestoString());
        assertEquals("\"hive\".\"sales\"", table.schemaGuid().toPrestoString());
        assertEquals("hive.sales.orders", table.toString());
        assertEquals("`a.b`.sales.orders", new Guid("a.b", "sales", "orders").toString());
        assertEquals(new Guid("a.b", "sales", "orders"), GuidUtils.parse("`a.b`.sales.orders"));
        // A Guid with only a catalog prints just the catalog, with no trailing dots for the empty
        // parts.
        assertEquals("hive", new Guid().setCatalog("hive").toString());
        // formatGuid wraps each present part in the given quote, so a schema Guid gives two quoted
        // parts.
        assertEquals("`hive`.`sales`", GuidUtils.formatGuid(table.schemaGuid(), "`"));

        // The SQL builders take the DatasourceTypeEnum from the sql.constants package, a different
        // enum from the one imported at the top, so that enum is written with its full name.
        SqlHelpSelector sql = SqlHelpSelector.getInstance();
        assertEquals("DROP VIEW IF EXISTS hive.sales.orders",
                sql.buildDropViewSql(com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum.PRESTO, table));
        assertEquals("DROP TABLE IF EXISTS hive.sales.orders",
                sql.buildDropTableSql(com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum.AIR, table));
        // For PostgreSQL the view is dropped by its bare table name with CASCADE, whereas PRESTO
        // and AIR use the full three-part name. MySQL's query uses schema.table.
        assertEquals("DROP VIEW IF EXISTS orders CASCADE",
                sql.buildDropViewSql(com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum.POSTGREST, table));
        assertEquals("SELECT * FROM sales.orders",
                sql.buildQuerySql(com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum.MYSQL, table).getSql());
        // inspect backquotes the table name for MySQL, yet the original Guid still reports
        // "orders" afterwards, so inspect leaves its argument unchanged.
        assertEquals("`orders`", DatasourceTypeEnum.MYSQL.inspect(table).getTable());
        assertEquals("orders", table.getTable());
    }

    @Test
    void hiveFileTableSqlDeclaresStringColumnsWithTheFilesQuoteAndDelimiter() {
        // The full name is needed because this HIVE2 constant belongs to the sql.constants enum.
        com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum hive =
                com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum.HIVE2;
        BasicTable table = new BasicTable(new Guid("hive", "uploads", "scores"),
                Arrays.asList(new BasicColumn("name", "VARCHAR"), new BasicColumn("points", "BIGINT")));
        SqlHelpSelector sql = SqlHelpSelector.getInstance();
        // Every column is declared STRING whatever its given type: BIGINT for points still becomes
        // STRING. The chosen quote and delimiter become OpenCSVSerde properties. The expected text
        // has two spaces before "row format".
        assertEquals("CREATE TABLE IF NOT EXISTS scores (name STRING,points STRING)  row format serde "
                        + "'org.apache.hadoop.hive.serde2.OpenCSVSerde' with serdeproperties('separatorChar'='|',"
                        + "'quoteChar'='\"') stored as textfile",
                sql.buildCreateTableSql(hive, table, new CreateHiveTableExtraInfo(FileQuoteEnum.DOUBLE_QUOTATION,
                        FileDelimiterEnum.VERTICAL_BAR)));
        // The load statement takes the uploaded file's URI as given and uses only the bare table
        // name.
        assertEquals("load data inpath 'hdfs://nn/u/scores.csv' into table scores",
                sql.buildLoadDataSql(hive, table, new UploadedModel("hdfs://nn/u/scores.csv", UploadTypeEnum.HDFS)));
        // A table with no columns is refused with ILLEGAL_ARGUMENT, even with empty quote and
        // delimiter settings.
        assertEquals(EngineErrorCode.ILLEGAL_ARGUMENT, assertThrows(EngineException.class, () -> sql.buildCreateTableSql(
                hive, new BasicTable(table.getGuid(), Collections.emptyList()), new CreateHiveTableExtraInfo(null, null)))
                .getErrorCode());
    }
}
