package com.rallavex.bcs.stubs.presto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bcs.stubs.JdbcSource;
import com.rallavex.bcs.stubs.SqlCatalogs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a PRESTO coordinator, which does not run here: a plain HTTP server on a loopback
 * port speaking the catalog calls (/v1/catalog, /v1/catalog/test, /v1/catalog/delete/{name}) and
 * the statement protocol (/v1/statement, pages linked by nextUri, DELETE to cancel). A catalog
 * whose properties carry connection-url hands its metadata and SQL to that JDBC source; a hive
 * catalog is an in-memory H2 database. Catalog names are looked up in lower case.
 */
public class PrestoStandIn implements AutoCloseable {

    private static final Pattern SHOW = Pattern.compile("(?is)\\s*show\\s+(schemas|tables|columns)\\s+from\\s+(.+?)\\s*;?\\s*");
    private static final Pattern SEARCH = Pattern.compile(
            "(?is)\\s*select \\* from (.+?)\\.information_schema\\.tables where table_name like '(.*)' limit (\\d+)\\s*");
    private static final Pattern IDENTIFIER = Pattern.compile("\"((?:[^\"]|\"\")*)\"|([^.\"\\s]+)");

    private final HttpServer server;
    private final Map<String, JdbcSource> catalogs = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> queries = new ConcurrentHashMap<>();
    private final AtomicLong queryCounter = new AtomicLong();

    public PrestoStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/catalog", this::catalog);
        server.createContext("/v1/statement", this::statement);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void catalog(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/v1/catalog/delete/")) {
            boolean removed = catalogs.remove(path.substring("/v1/catalog/delete/".length())) != null;
            respond(exchange, removed ? 200 : 404, removed ? "" : "catalog not found");
            return;
        }
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        try {
            JdbcSource source = source(body.getString("connectorName"), body.getJSONObject("properties"));
            try (Connection ignored = source.connect()) {
                if (path.equals("/v1/catalog")) {
                    catalogs.put(body.getString("catalogName"), source);
                }
            }
            respond(exchange, 200, "");
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            respond(exchange, 500, trace.toString());
        }
    }

    private static JdbcSource source(String connectorName, JSONObject properties) {
        if (properties.containsKey("connection-url")) {
            return new JdbcSource(properties.getString("connection-url"), properties.getString("connection-user"),
                    properties.getString("connection-password"));
        }
        if ("hive".equals(connectorName)) {
            // Other hive properties, hive.metastore.uri among them, are ignored here, while
            // Presto's hive connector reads its tables through that metastore.
            return new JdbcSource("jdbc:h2:mem:presto_" + UUID.randomUUID().toString().replace("-", "")
                    + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE", "sa", "");
        }
        throw new IllegalArgumentException("connector not supported here: " + connectorName);
    }

    private void statement(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if ("POST".equals(method)) {
            String sql = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String id = "query_" + queryCounter.incrementAndGet();
            queries.put(id, run(sql));
            JSONObject first = new JSONObject(true);
            first.put("id", id);
            // Unlike a coordinator's first response, this one carries no stats or infoUri, and the
            // X-Presto-User header that Presto requires is never checked.
            first.put("nextUri", getUrl() + "/v1/statement/executing/" + id + "/1");
            respond(exchange, 200, first.toJSONString());
            return;
        }
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String id = parts[parts.length - 2];
        if ("DELETE".equals(method)) {
            queries.remove(id);
            respond(exchange, 204, "");
            return;
        }
        List<JSONObject> pages = queries.get(id);
        if (pages == null) {
            respond(exchange, 410, "query gone: " + id);
            return;
        }
        int page = Integer.parseInt(parts[parts.length - 1]);
        JSONObject response = new JSONObject(true);
        response.put("id", id);
        response.putAll(pages.get(page - 1));
        if (page < pages.size()) {
            response.put("nextUri", getUrl() + "/v1/statement/executing/" + id + "/" + (page + 1));
        } else {
            queries.remove(id);
        }
        respond(exchange, 200, JSON.toJSONString(response));
    }

    /**
     * The statement's result as pages: a queued page with no columns and no data, then the rows
     * split over two pages, or its error.
     */
    private List<JSONObject> run(String sql) {
        List<JSONObject> pages = new ArrayList<>();
        // Only this queued page has stats; the later pages carry none, where a real coordinator
        // sends stats with each response and ends in state FINISHED.
        pages.add(new JSONObject(Map.of("stats", Map.of("state", "QUEUED"))));
        try {
            JdbcSource.Rows rows = answer(sql);
            List<Map<String, String>> columns = new ArrayList<>();
            for (String[] column : rows.columns) {
                Map<String, String> prestoColumn = new LinkedHashMap<>();
                // Columns carry no typeSignature, and types come without parameters, so decimal
                // lacks the precision and scale that Presto reports.
                prestoColumn.put("name", column[0]);
                prestoColumn.put("type", prestoType(Integer.parseInt(column[2])));
                columns.add(prestoColumn);
            }
            List<List<Object>> data = new ArrayList<>();
            for (List<Object> row : rows.data) {
                List<Object> values = new ArrayList<>();
                row.forEach(value -> values.add(value instanceof java.util.Date ? value.toString() : value));
                data.add(values);
            }
            // Rows are split into at most two pages by count alone, whereas a coordinator's paging
            // depends on result size and timing.
            int half = (data.size() + 1) / 2;
            pages.add(page(columns, data.subList(0, half)));
            if (half < data.size()) {
                pages.add(page(columns, data.subList(half, data.size())));
            }
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            // The error gives only message and errorName, without the errorCode, errorType and
            // failureInfo of a Presto query error.
            error.put("message", e.getMessage());
            error.put("errorName", e.getClass().getSimpleName());
            pages.add(new JSONObject(Map.of("error", error)));
        }
        return pages;
    }

    private static JSONObject page(List<Map<String, String>> columns, List<List<Object>> data) {
        JSONObject page = new JSONObject(true);
        if (!columns.isEmpty()) {
            page.put("columns", columns);
            page.put("data", new ArrayList<>(data));
        }
        return page;
    }

    private JdbcSource.Rows answer(String sql) throws Exception {
        Matcher show = SHOW.matcher(sql);
        if (show.matches()) {
            List<String> names = identifiers(show.group(2));
            JdbcSource source = catalog(names.get(0));
            JdbcSource.Rows rows = new JdbcSource.Rows();
            switch (show.group(1).toLowerCase()) {
                case "schemas":
                    rows.columns.add(new String[]{"Schema", "varchar", String.valueOf(Types.VARCHAR)});
                    source.schemas().forEach(it -> rows.data.add(List.of(it)));
                    break;
                case "tables":
                    rows.columns.add(new String[]{"Table", "varchar", String.valueOf(Types.VARCHAR)});
                    source.tables(names.get(1), "%").forEach(it -> rows.data.add(List.of(it[1])));
                    break;
                default:
                    for (String label : new String[]{"Column", "Type", "Extra", "Comment"}) {
                        rows.columns.add(new String[]{label, "varchar", String.valueOf(Types.VARCHAR)});
                    }
                    for (String[] column : source.columns(names.get(1), names.get(2))) {
                        rows.data.add(java.util.Arrays.asList(column[0], prestoType(Integer.parseInt(column[3])), "",
                                column[2] == null ? "" : column[2]));
                    }
            }
            return rows;
        }
        Matcher search = SEARCH.matcher(sql);
        if (search.matches()) {
            String catalog = identifiers(search.group(1)).get(0);
            JdbcSource.Rows rows = new JdbcSource.Rows();
            for (String label : new String[]{"table_catalog", "table_schema", "table_name", "table_type"}) {
                rows.columns.add(new String[]{label, "varchar", String.valueOf(Types.VARCHAR)});
            }
            catalog(catalog).tables(null, search.group(2).replace("''", "'")).stream()
                    .limit(Long.parseLong(search.group(3)))
                    .forEach(it -> rows.data.add(List.of(catalog, it[0], it[1], "BASE TABLE")));
            return rows;
        }
        String catalog = SqlCatalogs.namedCatalog(sql, catalogs.keySet());
        if (catalog == null) {
            // Unqualified names fail here, because the X-Presto-Catalog and X-Presto-Schema
            // session headers that a coordinator would use are not read.
            throw new IllegalArgumentException("the statement names no catalog of this coordinator");
        }
        return catalogs.get(catalog).execute(SqlCatalogs.withoutCatalog(sql, catalog));
    }

    private JdbcSource catalog(String name) {
        JdbcSource source = catalogs.get(name.toLowerCase(Locale.ROOT));
        if (source == null) {
            throw new IllegalArgumentException("Catalog '" + name + "' does not exist");
        }
        return source;
    }

    private static List<String> identifiers(String qualifiedName) {
        List<String> names = new ArrayList<>();
        Matcher matcher = IDENTIFIER.matcher(qualifiedName);
        while (matcher.find()) {
            names.add(matcher.group(1) != null ? matcher.group(1).replace("\"\"", "\"") : matcher.group(2));
        }
        return names;
    }

    private static String prestoType(int sqlType) {
        switch (sqlType) {
            case Types.BOOLEAN:
            case Types.BIT:
                return "boolean";
            case Types.TINYINT:
                return "tinyint";
            case Types.SMALLINT:
                return "smallint";
            case Types.INTEGER:
                return "integer";
            case Types.BIGINT:
                return "bigint";
            case Types.REAL:
                return "real";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "double";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "decimal";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "timestamp";
            default:
                return "varchar";
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        if (status != 204) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
