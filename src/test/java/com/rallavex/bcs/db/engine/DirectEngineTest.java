/*
 * Runs the NORMAL engine against a local MariaDB and a local PostgreSQL database through the same
 * services, each parameterised test running once per source. A people table with table and column
 * comments is created in both. The tests cover connection checks, schema and table listing, search
 * and detail, and query results through both QueryData and ResultSet. They also cover the
 * FileService cycle: creating a table, loading CSV rows in batches, linking a typed view, removing
 * a batch and dropping both objects. The rows helper submits SQL and fetches all of its data.
 */
package com.rallavex.bcs.db.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.constants.FileDelimiterEnum;
import com.rallavex.bcs.db.engine.constants.FileQuoteEnum;
import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.NonEngineApplicable;
import com.rallavex.bcs.db.engine.model.file.FileBackPersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.LinkPersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.read.CSVReadConfig;
import com.rallavex.bcs.db.engine.model.file.read.ReplaceTypeEnum;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * NORMAL engine jobs on the local MariaDB and PostgreSQL, through the services.
 */
class DirectEngineTest {

    private static final String SCHEMA = "bcs_direct";

    @BeforeAll
    static void createSource() throws Exception {
        // Both sources get the same table, rows and comments, each in its own database's comment
        // syntax. Ben's age is NULL, so the results show how a null comes back.
        LocalDatabases.run(LocalDatabases.mysql(), "DROP DATABASE IF EXISTS " + SCHEMA, "CREATE DATABASE " + SCHEMA,
                "CREATE TABLE " + SCHEMA + ".people (id INT NOT NULL, name VARCHAR(20) COMMENT 'full name', age INT)"
                        + " COMMENT 'the people'",
                "INSERT INTO " + SCHEMA + ".people VALUES (1, 'ann', 31), (2, 'ben', NULL)");
        LocalDatabases.run(LocalDatabases.postgres(), "DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE",
                "CREATE SCHEMA " + SCHEMA,
                "CREATE TABLE " + SCHEMA + ".people (id INT NOT NULL, name VARCHAR(20), age INT)",
                "COMMENT ON TABLE " + SCHEMA + ".people IS 'the people'",
                "COMMENT ON COLUMN " + SCHEMA + ".people.name IS 'full name'",
                "INSERT INTO " + SCHEMA + ".people VALUES (1, 'ann', 31), (2, 'ben', NULL)");
    }

    /**
     * The first argument names the run and also serves as the catalog part of the Guids that the
     * tests build and expect.
     */
    static Stream<Arguments> sources() {
        return Stream.of(Arguments.of("mysql", LocalDatabases.mysql()), Arguments.of("postgresql", LocalDatabases.postgres()));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("sources")
    void testCatalogTellsAReachableSourceFromAClosedPort(String name, DatasourceConfig source) {
        DirectEngineConfig config = LocalDatabases.direct(source, SCHEMA);
        assertTrue(CatalogService.INSTANCE.testCatalog(EngineTypeEnum.NORMAL, config, source));
        NonEngineApplicable applicable = () -> source;
        // A NonEngineApplicable built from a reachable source passes testValid.
        assertTrue(applicable.testValid());

        // The closed source is built from the JSON form of source through its datasource type, and
        // only this object gets port 1.
        DatasourceConfig closedSource = source.getDatasourceType().datasourceConfig(JSON.toJSONString(source));
        closedSource.setPort("1");
        NonEngineApplicable closed = () -> closedSource;
        assertFalse(closed.testValid());
        // For the NORMAL engine, addSchema answers false, and deleteCatalog throws
        // UnsupportedOperationException instead of returning.
        assertFalse(CatalogService.INSTANCE.addSchema(EngineTypeEnum.NORMAL, new Guid(name, "s", null), config));
        assertThrows(UnsupportedOperationException.class,
                () -> CatalogService.INSTANCE.deleteCatalog(EngineTypeEnum.NORMAL, name, config));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("sources")
    void metadataListsSearchesAndDetailsTables(String name, DatasourceConfig source) {
        DirectEngineConfig config = LocalDatabases.direct(source, SCHEMA);
        List<Guid> schemas = MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.NORMAL, config, name);
        assertTrue(schemas.contains(new Guid(name, SCHEMA, null)), schemas.toString());
        // The system schemas of either database are left out of the schema list.
        assertTrue(schemas.stream().noneMatch(it -> it.getSchema().equalsIgnoreCase("information_schema")
                || it.getSchema().equals("mysql") || it.getSchema().equals("pg_catalog")), schemas.toString());

        assertEquals(Collections.singletonList(new Guid(name, SCHEMA, "people")),
                MetadataService.INSTANCE.queryTableList(EngineTypeEnum.NORMAL, config, new Guid(name, SCHEMA, null)));

        // Searching two catalog names gives one Guid for each, in the order of the list, with the
        // given names as the catalog part.
        List<Guid> found = MetadataService.INSTANCE.searchTable(EngineTypeEnum.NORMAL, config,
                Arrays.asList("c1", "c2"), "peop", 10, 0);
        assertEquals(Arrays.asList(new Guid("c1", SCHEMA, "people"), new Guid("c2", SCHEMA, "people")), found);
        // With 1 instead of 0 as the last argument, the only match is no longer returned.
        assertTrue(MetadataService.INSTANCE.searchTable(EngineTypeEnum.NORMAL, config,
                Collections.singletonList("c1"), "peop", 10, 1).isEmpty());
        // A keyword that contains a space matches nothing.
        assertTrue(MetadataService.INSTANCE.searchTable(EngineTypeEnum.NORMAL, config,
                Collections.singletonList("c1"), "no space", 10, 0).isEmpty());

        TableData detail = MetadataService.INSTANCE.queryTableDetail(EngineTypeEnum.NORMAL, config,
                new Guid(name, SCHEMA, "people"));
        // Columns come back in table order, so unlike the AIR test no sorting is needed.
        assertEquals(Arrays.asList("id", "name", "age"),
                detail.getColumns().stream().map(TableData.ColumnData::getName).collect(Collectors.toList()));
        TableData.ColumnData id = detail.getColumns().get(0);
        TableData.ColumnData fullName = detail.getColumns().get(1);
        // The NOT NULL constraint on id shows as isNull false, while name allows nulls.
        assertFalse(id.isNull());
        assertTrue(fullName.isNull());
        assertEquals("full name", fullName.getDescription());
        // The id column has no comment, so its description falls back to its name.
        assertEquals("id", id.getDescription());
        assertEquals(SourceTypeEnum.VARCHAR, fullName.getSourceType());
        // The source type follows each database's own type name for the same INT column.
        assertEquals(name.equals("mysql") ? SourceTypeEnum.INT : SourceTypeEnum.INTEGER, id.getSourceType());
        assertEquals("the people", detail.getDescription());
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("sources")
    void queryReturnsRowsThroughQueryDataAndResultSet(String name, DatasourceConfig source) {
        DirectEngineConfig config = LocalDatabases.direct(source, SCHEMA);
        QueryRequest request = new QueryRequest();
        request.setSql("SELECT id, name, age FROM " + SCHEMA + ".people ORDER BY id");
        QueryId queryId = QueryEngineService.getInstance().submitQuery(config, request);

        QueryData data = QueryEngineService.getInstance().queryData(config, queryId, 5000L);
        assertEquals(Arrays.asList("id", "name", "age"),
                data.getColumns().stream().map(BasicColumn::getName).collect(Collectors.toList()));
        // Rows follow ORDER BY id. The numbers compare equal to Integer values, and ben's NULL age
        // stays null.
        assertEquals(Arrays.asList(Arrays.asList(1, "ann", 31), Arrays.asList(2, "ben", null)), data.getData());

        // query opens a ResultSet for the same QueryId after queryData, and it still starts at the
        // first row. getObject(2) gives name, so column indexes start at 1.
        ResultSet resultSet = QueryEngineService.getInstance().query(config, queryId);
        List<Object> names = new ArrayList<>();
        while (resultSet.hasNext()) {
            names.add(resultSet.getObject(2));
        }
        assertEquals(Arrays.asList("ann", "ben"), names);
        assertEquals(3, resultSet.getMetaData().getColumnCount());
        assertTrue(QueryEngineService.getInstance().cancelQuery(config, queryId));

        request.setSql("SELECT nothing FROM " + SCHEMA + ".people");
        // submitQuery still accepts a query that names an unknown column; the error only appears
        // when queryData fetches the result.
        QueryId badQuery = QueryEngineService.getInstance().submitQuery(config, request);
        assertThrows(EngineException.class, () -> QueryEngineService.getInstance().queryData(config, badQuery, null));
    }

    /**
     * The upload table has the four data columns plus the names "id" and "batch". The batch column
     * later holds the value given to each load.
     */
    private static BasicTable uploadTable(String table) {
        return new BasicTable(new Guid(null, SCHEMA, table), new ArrayList<>(Arrays.asList(
                new BasicColumn("name", "VARCHAR"), new BasicColumn("age", "BIGINT"),
                new BasicColumn("score", "DOUBLE"), new BasicColumn("birthday", "DATE"))), "id", "batch");
    }

    /**
     * The view's columns carry other names in the same order. The assertions below show name, age,
     * score and birthday appearing under who, years, points and born.
     */
    private static BasicTable view(String table) {
        return new BasicTable(new Guid(null, SCHEMA, table), Arrays.asList(
                new BasicColumn("who", "VARCHAR"), new BasicColumn("years", "BIGINT"),
                new BasicColumn("points", "DOUBLE"), new BasicColumn("born", "DATE")));
    }

    /**
     * Submits the SQL, then fetches its rows with a null third argument and returns only the data.
     */
    private static List<List<Object>> rows(DirectEngineConfig config, String sql) {
        QueryRequest request = new QueryRequest();
        request.setSql(sql);
        return QueryEngineService.getInstance().queryData(config,
                QueryEngineService.getInstance().submitQuery(config, request), null).getData();
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("sources")
    void fileTableIsLoadedLinkedPartitionRemovedAndDropped(String name, DatasourceConfig source) {
        DirectEngineConfig config = LocalDatabases.direct(source, SCHEMA);
        FileService fileService = FileService.getInstance();
        BasicTable table = uploadTable("upload_t");
        fileService.createTable(config, table);

        // Traced under SKIP with a header line: alice loads as given and bob's empty age is kept
        // as null. Carol's "abc" age drops her line. Dave's short line is padded and erin's extra
        // value is cut. Four of the five lines are stored.
        String csv = "name,age,score,birthday\n"
                + "alice,30,1.5,2020-01-02\n"
                + "bob,,2.5,2021-03-04\n"
                + "carol,abc,3.5,2022-05-06\n"
                + "dave,40\n"
                + "erin,50,5.5,2023-07-08,extra\n";
        CSVReadConfig readConfig = new CSVReadConfig(FileQuoteEnum.DOUBLE_QUOTATION, FileDelimiterEnum.COMMA, true,
                ReplaceTypeEnum.SKIP);
        Pair<Long, Long> loaded = fileService.persistence(config, new FilePersistenceInfo(
                new BufferedReader(new StringReader(csv)), readConfig, table, null, "20240101"));
        // The pair reads (1, 4) for these four rows, and the single row loaded next gives (5, 5).
        assertEquals(Pair.of(1L, 4L), loaded);

        BasicTable view = view("upload_v");
        // Once the link is made, the view upload_v can be queried.
        fileService.linkToPersistence(config, new LinkPersistenceInfo(table, view));
        List<List<Object>> viewRows = rows(config, "SELECT who, years, points, born FROM " + SCHEMA + ".upload_v ORDER BY who");
        assertEquals(Arrays.asList("alice", "bob", "dave", "erin"),
                viewRows.stream().map(it -> it.get(0)).collect(Collectors.toList()));
        // Numbers are compared through Number, so the check holds whatever numeric class the
        // driver returns.
        assertEquals(30L, ((Number) viewRows.get(0).get(1)).longValue());
        assertEquals(2.5, ((Number) viewRows.get(1).get(2)).doubleValue());
        assertNull(viewRows.get(1).get(1));
        // Dave's padded line has no birthday, so born is null.
        assertNull(viewRows.get(2).get(3));
        assertEquals("2023-07-08", viewRows.get(3).get(3).toString());
        // Each of the four rows holds this load's value 20240101 in batch, read back as a number.
        assertEquals(Collections.nCopies(4, 20240101L), rows(config, "SELECT batch FROM " + SCHEMA + ".upload_t")
                .stream().map(it -> ((Number) it.get(0)).longValue()).collect(Collectors.toList()));

        // This load takes its row from the list instead of from a reader, which is null here.
        Pair<Long, Long> second = fileService.persistence(config, new FileBackPersistenceInfo(null, readConfig, table,
                null, "20240102", Collections.singletonList(Arrays.asList("fred", "60", "6.5", "2024-01-01"))));
        assertEquals(Pair.of(5L, 5L), second);

        assertTrue(fileService.updateLinkPersistence(config, new LinkPersistenceInfo(table, view)));
        // Removing with the first pair and a file name drops the four rows of the first load,
        // which leaves only fred in the view.
        assertTrue(fileService.removePartition(config, table, loaded, "upload_t.csv"));
        assertEquals(Collections.singletonList(Collections.singletonList("fred")),
                rows(config, "SELECT who FROM " + SCHEMA + ".upload_v"));

        // remove drops both the table and the view, so the schema lists only people again.
        assertTrue(fileService.remove(config, table.getGuid(), view.getGuid()));
        assertEquals(Collections.singletonList(new Guid(name, SCHEMA, "people")),
                MetadataService.INSTANCE.queryTableList(EngineTypeEnum.NORMAL, config, new Guid(name, SCHEMA, null)));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("sources")
    void typedViewKeepsSignsAndTimesAndNullsWhatIsEmptyOrNoDate(String name, DatasourceConfig source) {
        DirectEngineConfig config = LocalDatabases.direct(source, SCHEMA);
        // day is stored as VARCHAR in the table but declared DATE in the view, so the view's
        // conversion decides what an invalid date becomes.
        BasicTable table = new BasicTable(new Guid(null, SCHEMA, "typed_t"), new ArrayList<>(Arrays.asList(
                new BasicColumn("n", "BIGINT"), new BasicColumn("at", "TIMESTAMP"),
                new BasicColumn("day", "VARCHAR"), new BasicColumn("note", "VARCHAR"))), "id", "batch");
        FileService.getInstance().createTable(config, table);
        BasicTable view = new BasicTable(new Guid(null, SCHEMA, "typed_v"), Arrays.asList(
                new BasicColumn("n", "BIGINT"), new BasicColumn("at", "TIMESTAMP"),
                new BasicColumn("day", "DATE"), new BasicColumn("note", "VARCHAR")));
        List<Object> row;
        try {
            // The row holds a negative number, a timestamp with microseconds, an impossible date
            // and an empty note.
            FileService.getInstance().persistence(config, new FileBackPersistenceInfo(null, new CSVReadConfig(
                    FileQuoteEnum.DOUBLE_QUOTATION, FileDelimiterEnum.COMMA, false, ReplaceTypeEnum.SKIP), table, null, "1",
                    Collections.singletonList(Arrays.asList("-5", "2020-01-02 10:30:00.250000", "2020-13-45", ""))));
            FileService.getInstance().linkToPersistence(config, new LinkPersistenceInfo(table, view));
            row = rows(config, "SELECT n, at, day, note FROM " + SCHEMA + ".typed_v").get(0);
        } finally {
            FileService.getInstance().remove(config, table.getGuid(), view.getGuid());
        }
        assertEquals(-5L, ((Number) row.get(0)).longValue());
        // Replacing 'T' with a space lets the check accept both an ISO date-time string and a JDBC
        // timestamp string; only the part up to the minutes is compared.
        assertTrue(row.get(1).toString().replace('T', ' ').startsWith("2020-01-02 10:30"), row.get(1).toString());
        // The impossible date 2020-13-45 and the empty note both come back as null.
        assertEquals(Arrays.asList(null, null), row.subList(2, 4));
    }
}
