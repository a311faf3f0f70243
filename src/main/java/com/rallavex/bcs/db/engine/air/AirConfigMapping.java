/*
 * Maps a datasource type onto an AIR Source. Each implementer supplies the AIR source type, and by
 * default the connection config copies hostname, port, username and password from a
 * DatasourceConfig. Having a single abstract method makes it usable as a lambda.
 */
package com.rallavex.bcs.db.engine.air;

import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.tardis.sdk.client.metadata.dto.ConnectConfig;
import com.rallavex.tardis.sdk.client.metadata.dto.Source;

/**
 * AIR引擎接口，AIR引擎适配器需要实现特定的接口
 *
 */
@FunctionalInterface
public interface AirConfigMapping {
    /**
     * AIR本地数据源方言类型
     */
    Source.Type airSourceType();

    /**
     * AIR数据源连接配置
     */
    default ConnectConfig airConnectConfig(DatasourceConfig config) {
        ConnectConfig connectConfig = new ConnectConfig();
        connectConfig.setHostname(config.getHostname());
        connectConfig.setPort(config.getPort());
        connectConfig.setUsername(config.getUsername());
        connectConfig.setPassword(config.getPassword());
        return connectConfig;
    }
}
