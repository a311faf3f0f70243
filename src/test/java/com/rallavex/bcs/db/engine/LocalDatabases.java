/*
 * Builds datasource configs for the local MariaDB and PostgreSQL servers the integration tests
 * use. Each connection value comes from a JVM property or an environment variable, with a fixed
 * default when neither gives a value. It can also wrap a source in a NORMAL engine config and run
 * setup statements over plain JDBC.
 */
package com.rallavex.bcs.db.engine;

import com.rallavex.bcs.db.engine.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.PostgresDatasourceConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The local MariaDB and PostgreSQL the tests use; host, port and user come from the settings
 * MYSQL_HOST, MYSQL_PORT, MYSQL_USER, PG_HOST, PG_PORT, PG_USER and PG_DATABASE.
 */
public final class LocalDatabases {

    /**
     * All members are static, so the class is never instantiated.
     */
    private LocalDatabases() {
    }

    /**
     * A JVM property wins over an environment variable of the same name, and an empty value counts
     * as unset. With -DMYSQL_PORT= on the command line and MYSQL_PORT=3307 in the environment, the
     * property's empty string is taken and the result is the default "3306".
     */
    static String setting(String name, String defaultValue) {
        String value = System.getProperty(name, System.getenv(name));
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /**
     * MySQL uses the base DatasourceConfig. The password is read from the MYSQL_PASSWORD setting.
     */
    public static DatasourceConfig mysql() {
        DatasourceConfig config = new DatasourceConfig();
        config.setDatasourceType(DatasourceTypeEnum.MYSQL);
        config.setHostname(setting("MYSQL_HOST", "127.0.0.1"));
        config.setPort(setting("MYSQL_PORT", "3306"));
        config.setUsername(setting("MYSQL_USER", "root"));
        config.setPassword(setting("MYSQL_PASSWORD", ""));
        return config;
    }

    /**
     * Also reads the password from PG_PASSWORD, besides the settings already named above.
     */
    public static PostgresDatasourceConfig postgres() {
        PostgresDatasourceConfig config = new PostgresDatasourceConfig();
        config.setDatasourceType(DatasourceTypeEnum.POSTGRESQL);
        config.setHostname(setting("PG_HOST", "127.0.0.1"));
        config.setPort(setting("PG_PORT", "5432"));
        config.setUsername(setting("PG_USER", "postgres"));
        config.setPassword(setting("PG_PASSWORD", ""));
        config.setDatabaseName(setting("PG_DATABASE", "test"));
        return config;
    }

    /**
     * A NORMAL engine config for the source, file tables going to uploadSchema.
     */
    public static DirectEngineConfig direct(DatasourceConfig datasourceConfig, String uploadSchema) {
        // uploadSchema may be null. Callers do pass null when they only need metadata.
        DirectEngineConfig config = new DirectEngineConfig(datasourceConfig);
        config.setValue("UPLOAD_SCHEMA", uploadSchema);
        return config;
    }

    /**
     * Runs the statements on the source, in the order given.
     */
    public static void run(DatasourceConfig source, String... statements) throws SQLException {
        // Only the PostgreSQL URL names a database. The MySQL URL ends at "/", so MySQL statements
        // must qualify their names.
        String url = source instanceof PostgresDatasourceConfig
                ? String.format("jdbc:postgresql://%s:%s/%s", source.getHostname(), source.getPort(),
                ((PostgresDatasourceConfig) source).getDatabaseName())
                : String.format("jdbc:mysql://%s:%s/", source.getHostname(), source.getPort());
        // One statement object runs the statements in order. The first failure throws SQLException
        // and skips the rest, and the try block closes both resources either way.
        try (Connection connection = DriverManager.getConnection(url, source.getUsername(), source.getPassword());
             Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
