package com.rallavex.bcs.db.engine.trino;

import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;

import java.util.Map;

/**
 * Maps a datasource type to a Presto connector name and catalog properties.
 */
public interface PrestoConfigMapping {

    /**
     * @return presto connector name
     */
    String prestoConnectorName();

    /**
     * @return presto catalog properties
     */
    Map<String, Object> prestoProperties(DatasourceConfig catalogConfig);
}
