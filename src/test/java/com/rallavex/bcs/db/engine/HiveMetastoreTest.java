package com.rallavex.bcs.db.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavex.bcs.db.engine.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.bcs.db.engine.model.datasource.HiveDatasourceConfig;
import com.rallavex.bcs.stubs.hive.HiveMetastoreStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * NORMAL metadata jobs on a HIVE2 datasource, against the stand-in metastore.
 */
class HiveMetastoreTest {

    /**
     * Shared by both tests. It holds sales.orders, sales.refunds and hr.staff.
     */
    private static HiveMetastoreStandIn metastore;

    @BeforeAll
    static void startMetastore() throws Exception {
        metastore = new HiveMetastoreStandIn();
        // orders has two regular columns and one partition column, dt, plus a table comment.
        // amount has no column comment, and refunds has no table comment.
        metastore.addTable("sales", "orders", Arrays.asList(new FieldSchema("id", "bigint", "order id"),
                new FieldSchema("amount", "decimal(8,2)", null)), Collections.singletonList(new FieldSchema("dt", "string", "day")),
                "all orders");
        metastore.addTable("sales", "refunds", Collections.singletonList(new FieldSchema("id", "bigint", null)),
                Collections.emptyList(), null);
        metastore.addTable("hr", "staff", Collections.singletonList(new FieldSchema("name", "string", null)),
                Collections.emptyList(), null);
    }

    @AfterAll
    static void stopMetastore() {
        metastore.close();
    }

    /**
     * Only the type, host and port are set, so the config carries no user name.
     */
    private static DirectEngineConfig hive(int port) {
        HiveDatasourceConfig datasource = new HiveDatasourceConfig();
        datasource.setDatasourceType(DatasourceTypeEnum.HIVE2);
        datasource.setHostname("127.0.0.1");
        datasource.setPort(String.valueOf(port));
        return new DirectEngineConfig(datasource);
    }

    @Test
    void metadataComesFromTheMetastore() {
        DirectEngineConfig config = hive(metastore.getPort());
        // The schema Guids returned carry the catalog name passed in and a null table.
        assertEquals(new HashSet<>(Arrays.asList(new Guid("hive", "sales", null), new Guid("hive", "hr", null))),
                new HashSet<>(MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.NORMAL, config, "hive")));
        assertEquals(new HashSet<>(Arrays.asList(new Guid("hive", "sales", "orders"), new Guid("hive", "sales", "refunds"))),
                new HashSet<>(MetadataService.INSTANCE.queryTableList(EngineTypeEnum.NORMAL, config, new Guid("hive", "sales", null))));
        // The key "fund" is matched as a substring of table names, so only refunds is found, not
        // orders.
        assertEquals(Collections.singletonList(new Guid("hive", "sales", "refunds")), MetadataService.INSTANCE
                .searchTable(EngineTypeEnum.NORMAL, config, Collections.singletonList("hive"), "fund", 10, 0));

        TableData orders = MetadataService.INSTANCE.queryTableDetail(EngineTypeEnum.NORMAL, config,
                new Guid("hive", "sales", "orders"));
        assertEquals("all orders", orders.getDescription());
        // getColumns lists the regular columns first and then the partition column dt, which also
        // appears on its own in getPartitionColumns.
        assertEquals(Arrays.asList("id", "amount", "dt"),
                orders.getColumns().stream().map(TableData.ColumnData::getName).collect(Collectors.toList()));
        List<TableData.ColumnData> partitions = orders.getPartitionColumns();
        assertEquals("dt", partitions.get(0).getName());
        assertEquals("day", partitions.get(0).getDescription());
        // Hive types map to source types: bigint to BIGINT, and decimal(8,2) to DECIMAL with its
        // precision dropped.
        assertEquals(SourceTypeEnum.BIGINT, orders.getColumns().get(0).getSourceType());
        // amount has no comment in the metastore, so its description falls back to the column
        // name.
        assertEquals("amount", orders.getColumns().get(1).getDescription());
        assertEquals(SourceTypeEnum.DECIMAL, orders.getColumns().get(1).getSourceType());
        // A table without a comment gets a null description, with no fallback to its name.
        assertNull(MetadataService.INSTANCE.queryTableDetail(EngineTypeEnum.NORMAL, config,
                new Guid("hive", "sales", "refunds")).getDescription());

        // Asking for a table the metastore lacks raises an EngineException instead of returning
        // null.
        assertThrows(EngineException.class, () -> MetadataService.INSTANCE.queryTableDetail(EngineTypeEnum.NORMAL,
                config, new Guid("hive", "sales", "missing")));
    }

    @Test
    void testCatalogTellsARunningMetastoreFromAClosedPort() {
        DirectEngineConfig running = hive(metastore.getPort());
        assertTrue(CatalogService.INSTANCE.testCatalog(EngineTypeEnum.NORMAL, running, running.getDatasourceConfig()));
        // Port 1 has nothing listening, and testCatalog reports that as false rather than
        // throwing.
        DirectEngineConfig closed = hive(1);
        assertFalse(CatalogService.INSTANCE.testCatalog(EngineTypeEnum.NORMAL, closed, closed.getDatasourceConfig()));
    }
}
