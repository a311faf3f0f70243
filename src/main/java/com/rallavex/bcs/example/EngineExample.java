package com.rallavex.bcs.example;

import com.rallavex.bcs.db.engine.MetadataService;
import com.rallavex.bcs.db.engine.QueryEngineService;
import com.rallavex.bcs.db.engine.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.datasource.PostgresDatasourceConfig;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;

/**
 * Example: the schemas of the local PostgreSQL and the rows of a query, through the NORMAL
 * engine. Host, port, user and database come from the settings PG_HOST, PG_PORT, PG_USER and
 * PG_DATABASE.
 */
public class EngineExample {

    /**
     * A system property wins over the environment variable of the same name; a missing or empty
     * value falls back to the default.
     */
    private static String setting(String name, String defaultValue) {
        String value = System.getProperty(name, System.getenv(name));
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static void main(String[] args) {
        PostgresDatasourceConfig datasource = new PostgresDatasourceConfig();
        datasource.setDatasourceType(DatasourceTypeEnum.POSTGRESQL);
        datasource.setHostname(setting("PG_HOST", "127.0.0.1"));
        datasource.setPort(setting("PG_PORT", "5432"));
        datasource.setUsername(setting("PG_USER", "postgres"));
        datasource.setPassword(setting("PG_PASSWORD", ""));
        datasource.setDatabaseName(setting("PG_DATABASE", "test"));
        DirectEngineConfig config = new DirectEngineConfig(datasource);

        System.out.println("Schemas:");
        for (Guid schema : MetadataService.INSTANCE.querySchemaList(EngineTypeEnum.NORMAL, config, "local")) {
            System.out.println("  " + schema.getSchema());
        }

        QueryRequest request = new QueryRequest();
        request.setSql(args.length > 0 ? args[0]
                : "SELECT table_schema, table_name FROM information_schema.tables ORDER BY 1, 2 LIMIT 5");
        // The query runs in two steps: submitQuery returns an id, and queryData fetches the rows
        // for that id with the same config.
        QueryId queryId = QueryEngineService.getInstance().submitQuery(config, request);
        QueryData data = QueryEngineService.getInstance().queryData(config, queryId, 10_000L);
        System.out.println("Rows of: " + request.getSql());
        data.getData().forEach(row -> System.out.println("  " + row));
    }
}
