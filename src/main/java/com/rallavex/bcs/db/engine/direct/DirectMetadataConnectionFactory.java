/*
 * A single-method contract that builds a metadata executor from a datasource configuration, so it
 * can be supplied as a lambda or method reference.
 */
package com.rallavex.bcs.db.engine.direct;

import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;

@FunctionalInterface
public interface DirectMetadataConnectionFactory {
    /**
     * 建连
     *
     * @param datasourceConfig 数据源配置
     * @return 元数据执行器
     */
    DirectMetadataExecutor connect(DatasourceConfig datasourceConfig);
}
