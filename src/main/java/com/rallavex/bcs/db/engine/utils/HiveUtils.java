/*
 * Opens Hive JDBC connections and runs database-level DDL on them. init loads the Hive driver,
 * connects with or without credentials, checks the link with "select 1" and returns the open
 * connection, which the caller then owns and must close. createDatabase and dropDatabase first
 * look the name up via "show databases", so each does nothing when the database is already in the
 * wanted state. Both quote the name before building their statement. SQL failures are rethrown as
 * EngineException.
 */
package com.rallavex.bcs.db.engine.utils;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public final class HiveUtils {
    private static final String DRIVER = "org.apache.hive.jdbc.HiveDriver";

    public static Connection init(String url, String user, String password) throws SQLException {
        if (StringUtils.isBlank(url)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        try {
            // Registers the Hive driver with DriverManager; if the class is absent, the error
            // surfaces as a plain RuntimeException, not an EngineException.
            Class.forName(DRIVER);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        Connection con = null;
        try {
            // If either the user or the password is blank, both are ignored and only the URL is
            // used.
            if (StringUtils.isBlank(user) || StringUtils.isBlank(password)) {
                con = DriverManager.getConnection(url);
            } else {
                con = DriverManager.getConnection(url, user, password);
            }

            // verify the connection with a trivial query
            try (PreparedStatement ps = con.prepareStatement("select 1"); ResultSet ignored = ps.executeQuery()) {
            }
        } catch (SQLException e) {
            // a connection whose validation failed is closed, not handed back
            if (null != con) {
                // A failure while closing is attached as suppressed, so the original connection
                // error stays the reported cause.
                try {
                    con.close();
                } catch (SQLException closeError) {
                    e.addSuppressed(closeError);
                }
            }
            throw new EngineException(EngineErrorCode.CONNECTION_REFUSED, e);
        }

        return con;
    }

    public static void submitDDL(Connection conn, String ddlSql) {
        // Runs the given SQL text as it is; only the statement is closed, and the connection stays
        // open for the caller.
        try (PreparedStatement ps = conn.prepareStatement(ddlSql)) {
            ps.execute();
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
    }

    public static void createDatabase(Connection conn, String databaseName) {
        // A case-insensitive match on an existing database makes repeated calls succeed without
        // error.
        if (checkDatabaseExists(conn, databaseName)) {
            return;
        }

        try (PreparedStatement ps = conn.prepareStatement("create database " + quoteIdentifier(databaseName))) {
            ps.execute();
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
    }

    public static void dropDatabase(Connection conn, String databaseName) {
        if (!checkDatabaseExists(conn, databaseName)) {
            return;
        }

        try (PreparedStatement ps = conn.prepareStatement("drop database " + quoteIdentifier(databaseName))) {
            ps.execute();
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
    }

    private static boolean checkDatabaseExists(Connection conn, String databaseName) {
        // This guard protects both createDatabase and dropDatabase, since each calls this method
        // before touching the connection.
        if (Objects.isNull(conn)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        // Reads the first column of every listed row and stops at the first match.
        try (PreparedStatement ps = conn.prepareStatement("show databases"); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String databaseInHive = rs.getString(1);
                // Case-insensitive, since the server lists database names in lower case.
                if (StringUtils.equalsIgnoreCase(databaseInHive, databaseName)) {
                    return true;
                }
            }
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }

        return false;
    }

    private static String quoteIdentifier(String identifier) {
        if (StringUtils.isBlank(identifier)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // Doubling embedded backticks keeps them inside the quoted name, so my`db becomes
        // `my``db`.
        return "`" + identifier.replace("`", "``") + "`";
    }

    private HiveUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
