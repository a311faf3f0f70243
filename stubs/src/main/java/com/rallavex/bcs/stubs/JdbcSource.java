package com.rallavex.bcs.stubs;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the engine stand-ins in stubs/ (AIR and PRESTO): one database that a stand-in catalog
 * hands its metadata and SQL to over JDBC. On MySQL the databases play the schemas.
 */
public class JdbcSource {

    private static final String[] TABLE_TYPES = {"TABLE", "VIEW", "BASE TABLE"};

    private final String url;
    private final String user;
    private final String password;

    public JdbcSource(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    private boolean databasesAsSchemas() {
        return url.startsWith("jdbc:mysql:");
    }

    public Connection connect() throws SQLException {
        DriverManager.setLoginTimeout(5);
        return DriverManager.getConnection(url, user, password);
    }

    public List<String> schemas() throws SQLException {
        try (Connection connection = connect();
             ResultSet rs = databasesAsSchemas() ? connection.getMetaData().getCatalogs()
                     : connection.getMetaData().getSchemas()) {
            List<String> schemas = new ArrayList<>();
            while (rs.next()) {
                schemas.add(rs.getString(1));
            }
            return schemas;
        }
    }

    /**
     * Tables as {schema, table, remarks}, of one schema or of all when schema is null, whose names
     * match the LIKE pattern.
     */
    public List<String[]> tables(String schema, String tablePattern) throws SQLException {
        try (Connection connection = connect();
             ResultSet rs = tablesOf(connection.getMetaData(), schema, tablePattern)) {
            List<String[]> tables = new ArrayList<>();
            while (rs.next()) {
                String owner = rs.getString(databasesAsSchemas() ? "TABLE_CAT" : "TABLE_SCHEM");
                tables.add(new String[]{owner, rs.getString("TABLE_NAME"), rs.getString("REMARKS")});
            }
            return tables;
        }
    }

    private ResultSet tablesOf(DatabaseMetaData metaData, String schema, String pattern) throws SQLException {
        return databasesAsSchemas() ? metaData.getTables(schema, null, pattern, TABLE_TYPES)
                : metaData.getTables(null, schema, pattern, TABLE_TYPES);
    }

    /**
     * Columns of a table as {name, nullable ("true"/"false"), remarks, java.sql.Types code}.
     */
    public List<String[]> columns(String schema, String table) throws SQLException {
        try (Connection connection = connect()) {
            DatabaseMetaData metaData = connection.getMetaData();
            try (ResultSet rs = databasesAsSchemas() ? metaData.getColumns(schema, null, table, "%")
                    : metaData.getColumns(null, schema, table, "%")) {
                List<String[]> columns = new ArrayList<>();
                while (rs.next()) {
                    columns.add(new String[]{rs.getString("COLUMN_NAME"),
                            String.valueOf(rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable),
                            rs.getString("REMARKS"), String.valueOf(rs.getInt("DATA_TYPE"))});
                }
                return columns;
            }
        }
    }

    /**
     * Runs one statement; a query gives its columns as {label, type name, java.sql.Types code} and
     * its rows, any other statement no columns.
     */
    public Rows execute(String sql) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            Rows rows = new Rows();
            if (!statement.execute(sql)) {
                return rows;
            }
            try (ResultSet rs = statement.getResultSet()) {
                ResultSetMetaData metaData = rs.getMetaData();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    rows.columns.add(new String[]{metaData.getColumnLabel(i), metaData.getColumnTypeName(i),
                            String.valueOf(metaData.getColumnType(i))});
                }
                while (rs.next()) {
                    List<Object> row = new ArrayList<>();
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        row.add(rs.getObject(i));
                    }
                    rows.data.add(row);
                }
            }
            return rows;
        }
    }

    /**
     * A statement's result.
     */
    public static class Rows {
        public final List<String[]> columns = new ArrayList<>();
        public final List<List<Object>> data = new ArrayList<>();
    }
}
