/*
 * Lets a type that only supplies a datasource configuration test its connection. The default
 * testValid wraps that config in a DirectEngineConfig and asks the shared CatalogService to check
 * it under the NORMAL engine type.
 */
package com.rallavex.bcs.db.engine.model.datasource;

import com.rallavex.bcs.db.engine.CatalogService;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;

/**
 * 非 Engine 请求可以使用的接口，仅限简单功能
 */
@FunctionalInterface
public interface NonEngineApplicable {

    /**
     * 数据库配置信息
     *
     * @return 数据库配置信息
     */
    DatasourceConfig datasourceConfig();

    /**
     * 判断数据库配置信息连接是否可用
     *
     * @return 连接是否可用
     */
    default Boolean testValid() {
        // The config is fetched once, so the same object feeds both the engine config and the
        // catalog test.
        DatasourceConfig datasourceConfig = datasourceConfig();
        DirectEngineConfig directEngineConfig = new DirectEngineConfig(datasourceConfig);
        return CatalogService.INSTANCE.testCatalog(EngineTypeEnum.NORMAL, directEngineConfig, datasourceConfig);
    }
}
