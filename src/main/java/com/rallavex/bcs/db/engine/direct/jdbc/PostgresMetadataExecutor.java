/*
 * Supplies the PostgreSQL parts of a JDBC metadata executor. It loads the PostgreSQL driver at
 * class initialisation and builds a connection URL that names one database. Schemas are switched
 * with Connection.setSchema, and views are rebuilt by dropping them before creating them again.
 */
package com.rallavex.bcs.db.engine.direct.jdbc;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.PostgresDatasourceConfig;
import com.rallavex.bcs.db.engine.sql.SqlHelpSelector;
import com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresMetadataExecutor extends JdbcMetadataExecutor {

    private static final Logger log = LoggerFactory.getLogger(PostgresMetadataExecutor.class);

    static {
        // A missing driver throws an unchecked EngineException from class initialisation, so the
        // class cannot be used at all.
        try {
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
    }

    public PostgresMetadataExecutor(DirectEngineConfig engineConfig) {
        super(engineConfig);
    }

    @Override
    public String driverUrl(DatasourceConfig datasourceConfig) {
        // Only a PostgresDatasourceConfig carries the database name that the URL path needs, so
        // any other config type is rejected with ILLEGAL_ARGUMENT.
        if (!(datasourceConfig instanceof PostgresDatasourceConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        PostgresDatasourceConfig postgresDatasourceConfig =
                (PostgresDatasourceConfig) datasourceConfig;
        String hostname = datasourceConfig.getHostname();
        String port = datasourceConfig.getPort();
        String databaseName = postgresDatasourceConfig.getDatabaseName();
        // With database db1, JVM charset UTF-8 and zone UTC, the URL ends with
        // /db1?useUnicode=true&characterEncoding=utf-8&TimeZone=UTC.
        return String.format("jdbc:postgresql://%s:%s/%s?useUnicode=true&characterEncoding=%s"
                        + "&TimeZone=%s", hostname, port, databaseName,
                Charset.defaultCharset().name().toLowerCase(Locale.ROOT),
                TimeZone.getDefault().getID());
    }

    @Override
    protected void setSchema(Connection conn, String schema) throws SQLException {
        conn.setSchema(schema);
    }

    @Override
    protected void createOrReplaceView(BasicTable table, BasicTable view) {
        // The drop is submitted before the create, so the create statement runs when no view with
        // that GUID exists. Reversing the two calls would remove the view that was just built.
        String dropViewSql = SqlHelpSelector.getInstance()
                .buildDropViewSql(getDatasourceType(), view.getGuid());
        log.info("dropViewSql:{}", dropViewSql);
        submitDDL(dropViewSql);

        String createViewSql = SqlHelpSelector.getInstance()
                .buildCreateViewSql(getDatasourceType(), table, view);
        log.info("createViewSql:{}", createViewSql);
        submitDDL(createViewSql);

    }

    @Override
    protected DatasourceTypeEnum getDatasourceType() {
        return DatasourceTypeEnum.POSTGREST;
    }
}
