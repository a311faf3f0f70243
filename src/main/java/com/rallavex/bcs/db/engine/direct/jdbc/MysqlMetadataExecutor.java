/*
 * Supplies the MySQL parts of a JDBC metadata executor. It loads the MySQL driver when the class
 * initialises and builds a connection URL with no database in its path. It maps the engine's
 * schemas onto JDBC catalogs: listSchemas reads catalog names through the inherited default
 * connection, using the same column label and filter rules this class overrides. View creation
 * sends one generated statement to submitDDL.
 */
package com.rallavex.bcs.db.engine.direct.jdbc;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.sql.SqlHelpSelector;
import com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum;
import com.google.common.collect.ImmutableSet;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysqlMetadataExecutor extends JdbcMetadataExecutor {

    private static final Logger log = LoggerFactory.getLogger(MysqlMetadataExecutor.class);

    static {
        // Runs once at class initialisation. A missing driver throws an unchecked EngineException
        // here, so the class fails to initialise and no instance can be built.
        try {
            Class.forName("com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
    }

    public MysqlMetadataExecutor(DirectEngineConfig engineConfig) {
        super(engineConfig);
    }

    @Override
    protected String driverUrl(DatasourceConfig datasourceConfig) {
        String hostname = datasourceConfig.getHostname();
        String port = datasourceConfig.getPort();
        // Encoding and time zone come from the JVM defaults, so charset UTF-8 and zone UTC give
        // characterEncoding=utf-8&serverTimezone=UTC. The path after the port is empty, so the
        // database is chosen per connection through setSchema.
        return String.format("jdbc:mysql://%s:%s/?useUnicode=true&rewriteBatchedStatements=true"
                        + "&useInformationSchema=true&characterEncoding=%s&serverTimezone=%s", hostname, port,
                Charset.defaultCharset().name().toLowerCase(Locale.ROOT),
                TimeZone.getDefault().getID());
    }

    @Override
    protected void setSchema(Connection conn, String schema) throws SQLException {
        // MySQL exposes databases as JDBC catalogs, so switching schema means switching catalog.
        conn.setCatalog(schema);
    }

    @Override
    protected String schemaColumnLabel() {
        return "TABLE_CAT";
    }

    @Override
    protected boolean filterSchema(String schemaName) {
        // On top of the parent's rules, excludes the mysql and sys databases, matched
        // case-insensitively.
        return super.filterSchema(schemaName) && !schemaName.equalsIgnoreCase("mysql")
                && !schemaName.equalsIgnoreCase("sys");
    }

    @Override
    public List<String> listSchemas(String catalogName) {
        try (Connection connection = connectionDefaultSupplier.connect();
                ResultSet resultSet = connection.getMetaData().getCatalogs()) {
            // ImmutableSet drops duplicate names but keeps the order in which the driver returned
            // them.
            ImmutableSet.Builder<String> schemaNames = ImmutableSet.builder();
            while (resultSet.next()) {
                String schemaName = resultSet.getString(schemaColumnLabel());
                if (filterSchema(schemaName)) {
                    schemaNames.add(schemaName);
                }
            }
            return schemaNames.build().asList();
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
    }

    @Override
    protected void createOrReplaceView(BasicTable table, BasicTable view) {
        String createViewSql = SqlHelpSelector.getInstance()
                .buildCreateViewSql(getDatasourceType(), table, view);
        log.info("createViewSql:{}", createViewSql);
        submitDDL(createViewSql);
    }

    @Override
    protected DatasourceTypeEnum getDatasourceType() {
        return DatasourceTypeEnum.MYSQL;
    }
}
