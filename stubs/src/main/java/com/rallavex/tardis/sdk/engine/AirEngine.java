package com.rallavex.tardis.sdk.engine;

import com.rallavex.bcs.stubs.JdbcSource;
import com.rallavex.bcs.stubs.SqlCatalogs;
import com.rallavex.tardis.sdk.client.ErrorCode;
import com.rallavex.tardis.sdk.client.Result;
import com.rallavex.tardis.sdk.client.dataset.dto.FileInfo;
import com.rallavex.tardis.sdk.client.dataset.reqresp.FileToDatasetResponse;
import com.rallavex.tardis.sdk.client.job.dto.Column;
import com.rallavex.tardis.sdk.client.job.dto.JobData;
import com.rallavex.tardis.sdk.client.job.reqresp.SubmitJobResponse;
import com.rallavex.tardis.sdk.client.metadata.dto.Catalog;
import com.rallavex.tardis.sdk.client.metadata.dto.ConnectConfig;
import com.rallavex.tardis.sdk.client.metadata.dto.Source;
import com.rallavex.tardis.sdk.client.metadata.dto.Table;
import com.rallavex.tardis.sdk.client.metadata.reqresp.RefreshPath;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaListResponse;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaOrTableSearchResponse;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SourceCheckResponse;
import com.rallavex.tardis.sdk.client.metadata.reqresp.TableListResponse;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.ICSVParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Stand-in for the AIR engine behind the client SDK, one per BASE_URL and TENANT, held in this
 * process. A SOURCE catalog hands its metadata and SQL to its MySQL or PostgreSQL database over
 * JDBC; a CUSTOM (system) catalog is an in-memory H2 database. Jobs keep their results until read
 * or cancelled.
 */
public class AirEngine {

    private static final Map<String, AirEngine> ENGINES = new ConcurrentHashMap<>();

    private final Map<String, Catalog.Type> catalogTypes = new ConcurrentHashMap<>();
    private final Map<String, JdbcSource> catalogs = new ConcurrentHashMap<>();
    private final Map<String, JobData> jobs = new ConcurrentHashMap<>();

    public static AirEngine of(String baseUrl, String tenant) {
        return ENGINES.computeIfAbsent(baseUrl + "#" + tenant, key -> new AirEngine());
    }

    public Result<Boolean> createCatalog(String name, Catalog.Type type, Source source) {
        if (catalogs.containsKey(name)) {
            return Result.fail(ErrorCode.CATALOG_ALREADY_EXISTS, name);
        }
        try {
            JdbcSource jdbcSource = type == Catalog.Type.CUSTOM ? customDatabase() : sourceDatabase(source);
            catalogTypes.put(name, type);
            catalogs.put(name, jdbcSource);
            return Result.ok(true);
        } catch (Exception e) {
            return Result.fail(ErrorCode.SOURCE_NOT_SUPPORTED, e.getMessage());
        }
    }

    public Result<Boolean> updateCatalog(String name, Source source) {
        if (!catalogs.containsKey(name)) {
            return Result.fail(ErrorCode.CATALOG_NOT_FOUND, name);
        }
        try {
            catalogs.put(name, sourceDatabase(source));
            catalogTypes.put(name, Catalog.Type.SOURCE);
            return Result.ok(true);
        } catch (Exception e) {
            return Result.fail(ErrorCode.SOURCE_NOT_SUPPORTED, e.getMessage());
        }
    }

    public Result<Boolean> deleteCatalog(String name) {
        catalogTypes.remove(name);
        return catalogs.remove(name) == null ? Result.fail(ErrorCode.CATALOG_NOT_FOUND, name) : Result.ok(true);
    }

    public Result<Boolean> refreshCatalog(String name) {
        return catalogs.containsKey(name) ? Result.ok(true) : Result.fail(ErrorCode.CATALOG_NOT_FOUND, name);
    }

    public Result<Boolean> refreshTable(List<RefreshPath> paths) {
        for (RefreshPath path : paths) {
            Result<Table> table = tableDetail(path.getCatalogName(), path.getSchemaName(), path.getTableName());
            if (!table.isSuccess()) {
                return Result.fail(ErrorCode.TABLE_NOT_FOUND, table.getErrorMsg());
            }
        }
        return Result.ok(true);
    }

    public Result<SourceCheckResponse> checkSource(Source source) {
        try (Connection ignored = sourceDatabase(source).connect()) {
            return Result.ok(new SourceCheckResponse(true));
        } catch (Exception e) {
            return Result.ok(new SourceCheckResponse(false));
        }
    }

    /**
     * DDL on the engine's own storage, a CUSTOM catalog; the names fill the format's %s.
     */
    public Result<Boolean> schemaDdl(String catalog, String format, Object... names) {
        if (catalogTypes.get(catalog) != Catalog.Type.CUSTOM) {
            return Result.fail(ErrorCode.SCHEMA_OPERATION_FAIL, "not a system catalog: " + catalog);
        }
        try {
            catalogs.get(catalog).execute(String.format(format, names));
            return Result.ok(true);
        } catch (Exception e) {
            return Result.fail(ErrorCode.SCHEMA_OPERATION_FAIL, e.getMessage());
        }
    }

    public Result<SchemaListResponse> listSchema(String catalog) {
        try {
            return Result.ok(new SchemaListResponse(catalog(catalog).schemas()));
        } catch (Exception e) {
            return Result.fail(ErrorCode.GET_SCHEMA_LIST_FAIL, e.getMessage());
        }
    }

    public Result<TableListResponse> listTable(String catalog, String schema) {
        try {
            List<String> tables = catalog(catalog).tables(schema, "%").stream().map(it -> it[1])
                    .collect(Collectors.toList());
            return Result.ok(new TableListResponse(tables));
        } catch (Exception e) {
            return Result.fail(ErrorCode.GET_TABLE_LIST_FAIL, e.getMessage());
        }
    }

    /**
     * Tables whose names hold the keyword, over the catalogs in order; pageNumber counts from 0
     * and a pageSize of 0 takes all.
     */
    public Result<SchemaOrTableSearchResponse> searchTable(List<String> catalogNames, String keyword,
                                                         int pageSize, int pageNumber) {
        try {
            List<Table> found = new ArrayList<>();
            for (String catalog : catalogNames) {
                for (String[] table : catalog(catalog).tables(null, "%" + keyword + "%")) {
                    found.add(new Table(catalog, table[0], table[1], table[2], null, null));
                }
            }
            if (pageSize > 0) {
                found = found.stream().skip((long) pageSize * pageNumber).limit(pageSize)
                        .collect(Collectors.toList());
            }
            return Result.ok(new SchemaOrTableSearchResponse(found));
        } catch (Exception e) {
            return Result.fail(ErrorCode.SEARCH_METADATA_FAIL, e.getMessage());
        }
    }

    public Result<Table> tableDetail(String catalog, String schema, String table) {
        try {
            List<String[]> tables = catalog(catalog).tables(schema, table);
            if (tables.isEmpty()) {
                return Result.fail(ErrorCode.GET_TABLE_METADATA_FAIL, "no table " + schema + "." + table);
            }
            List<com.rallavex.tardis.sdk.client.metadata.dto.Column> columns = new ArrayList<>();
            for (String[] column : catalog(catalog).columns(schema, table)) {
                columns.add(new com.rallavex.tardis.sdk.client.metadata.dto.Column(column[0],
                        airType(Integer.parseInt(column[3])), column[2], Boolean.parseBoolean(column[1]), true));
            }
            return Result.ok(new Table(catalog, schema, table, tables.get(0)[2], columns, Collections.emptyList()));
        } catch (Exception e) {
            return Result.fail(ErrorCode.GET_TABLE_METADATA_FAIL, e.getMessage());
        }
    }

    /**
     * The engine's SQL type name of a java.sql.Types code.
     */
    private static String airType(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
                return "BOOLEAN";
            case Types.REAL:
                return "FLOAT";
            case Types.NUMERIC:
                return "DECIMAL";
            case Types.CHAR:
                return "CHARACTER";
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return "CHARACTER VARYING";
            default:
                return JDBCType.valueOf(sqlType).getName();
        }
    }

    /**
     * Runs the SQL on the catalog it names, with the catalog part taken off.
     */
    public Result<SubmitJobResponse> submit(String sql) {
        String catalog = SqlCatalogs.namedCatalog(sql, catalogs.keySet());
        if (catalog == null) {
            return Result.fail(ErrorCode.JOB_SUBMIT_FAIL, "the SQL names no catalog of this engine");
        }
        try {
            JdbcSource.Rows rows = catalogs.get(catalog).execute(SqlCatalogs.withoutCatalog(sql, catalog));
            List<Column> columns = rows.columns.stream().map(it -> new Column(it[0], it[1])).collect(Collectors.toList());
            String queryId = UUID.randomUUID().toString();
            jobs.put(queryId, new JobData(rows.data, columns));
            return Result.ok(new SubmitJobResponse(queryId));
        } catch (Exception e) {
            return Result.fail(ErrorCode.JOB_SUBMIT_FAIL, e.getMessage());
        }
    }

    public Result<JobData> jobData(String queryId) {
        JobData jobData = jobs.get(queryId);
        return jobData == null ? Result.fail(ErrorCode.JOB_NOT_FOUND, queryId) : Result.ok(jobData);
    }

    public Result<Boolean> cancel(String queryId) {
        return Result.ok(jobs.remove(queryId) != null);
    }

    /**
     * Reads the delimited file at the uri (hdfs:// or a local path), quoted with no escape
     * character, into a table of text columns a, b, c ... and answers those columns.
     */
    public Result<FileToDatasetResponse> fileToDataset(FileInfo fileInfo) {
        List<String[]> rows = new ArrayList<>();
        try (InputStream in = open(fileInfo.getUri());
             com.opencsv.CSVReader reader = new CSVReaderBuilder(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
                     .withCSVParser(new CSVParserBuilder().withQuoteChar(fileInfo.getQuote().charAt(0))
                             .withSeparator(fileInfo.getDelimiter().charAt(0))
                             .withEscapeChar(ICSVParser.NULL_CHARACTER).build()).build()) {
            rows.addAll(reader.readAll());
        } catch (Exception e) {
            return Result.fail(ErrorCode.FILE_TO_DATASET_FAIL, e.getMessage());
        }
        int width = rows.stream().mapToInt(row -> row.length).max().orElse(0);
        List<Column> columns = new ArrayList<>();
        for (int i = 0; i < width; i++) {
            columns.add(new Column(String.valueOf((char) ('a' + i)), "VARCHAR"));
        }
        String table = "\"" + fileInfo.getSchemaName() + "\".\"" + fileInfo.getTableName() + "\"";
        Result<Boolean> created = schemaDdl(fileInfo.getCatalogName(), "CREATE SCHEMA IF NOT EXISTS \"%s\"", fileInfo.getSchemaName());
        if (!created.isSuccess()) {
            return Result.fail(ErrorCode.FILE_TO_DATASET_FAIL, created.getErrorMsg());
        }
        String columnDesc = columns.stream().map(it -> it.getName() + " VARCHAR").collect(Collectors.joining(","));
        String marks = columns.stream().map(it -> "?").collect(Collectors.joining(","));
        try (Connection connection = catalogs.get(fileInfo.getCatalogName()).connect();
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE " + table + " (" + columnDesc + ")");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
                for (String[] row : rows.subList(fileInfo.isExtractHeader() ? 1 : 0, rows.size())) {
                    for (int i = 0; i < width; i++) {
                        insert.setString(i + 1, i < row.length ? row[i] : null);
                    }
                    insert.addBatch();
                }
                insert.executeBatch();
            }
            return Result.ok(new FileToDatasetResponse(columns));
        } catch (Exception e) {
            return Result.fail(ErrorCode.FILE_TO_DATASET_FAIL, e.getMessage());
        }
    }

    private static InputStream open(String uri) throws Exception {
        if (uri.startsWith("hdfs://")) {
            return FileSystem.get(URI.create(uri), new Configuration()).open(new Path(uri));
        }
        return Files.newInputStream(Paths.get(uri));
    }

    private JdbcSource catalog(String name) {
        JdbcSource jdbcSource = catalogs.get(name);
        if (jdbcSource == null) {
            throw new IllegalArgumentException("no catalog " + name);
        }
        return jdbcSource;
    }

    private static JdbcSource customDatabase() throws Exception {
        JdbcSource h2 = new JdbcSource("jdbc:h2:mem:air_" + UUID.randomUUID().toString().replace("-", "")
                + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE", "sa", "");
        String functions = AirFunctions.class.getName();
        h2.execute("CREATE ALIAS ISNUMERIC FOR '" + functions + ".isNumeric'");
        h2.execute("CREATE ALIAS ISDATE FOR '" + functions + ".isDate'");
        h2.execute("CREATE ALIAS CONVERT_FROM FOR '" + functions + ".convertFrom'");
        return h2;
    }

    private static JdbcSource sourceDatabase(Source source) {
        ConnectConfig config = source.getConnectConfig();
        switch (source.getType()) {
            case MYSQL:
                return new JdbcSource(String.format("jdbc:mysql://%s:%s/?useInformationSchema=true", config.getHostname(), config.getPort()),
                        config.getUsername(), config.getPassword());
            case POSTGRESQL:
                return new JdbcSource(String.format("jdbc:postgresql://%s:%s/%s", config.getHostname(),
                        config.getPort(), config.getDatabaseName()), config.getUsername(), config.getPassword());
            default:
                throw new IllegalArgumentException("source type not supported here: " + source.getType());
        }
    }
}
