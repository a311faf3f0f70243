package com.rallavex.bcs.db.engine.adaptor;

import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;

import java.util.Collection;

/**
 * Catalog库表标识适配器接口
 */
public interface CatalogAdaptor {

    /**
     * 创建 catalog
     *
     * @param catalogName
     * @param engineConfig
     * @param config
     * @return
     */
    boolean addCatalog(String catalogName, EngineConfig engineConfig, DatasourceConfig config);

    /**
     * 创建 schema
     *
     * @param schemaGuid
     * @param engineConfig
     */
    boolean addSchema(Guid schemaGuid, EngineConfig engineConfig);

    /**
     * 删除 schema
     *
     * @param schemaGuid
     * @param engineConfig
     * @return
     */
    boolean deleteSchema(Guid schemaGuid, EngineConfig engineConfig);

    /**
     * 更新 catalog
     *
     * @param catalogName
     * @param engineConfig
     * @param config
     * @return
     */
    boolean updateCatalog(String catalogName, EngineConfig engineConfig, DatasourceConfig config);

    /**
     * 测试 catalog
     *
     * @param engineConfig
     * @param config
     * @return
     */
    boolean testCatalog(EngineConfig engineConfig, DatasourceConfig config);

    /**
     * 删除 catalog
     *
     * @param catalogName
     * @param engineConfig
     * @return
     */
    boolean deleteCatalog(String catalogName, EngineConfig engineConfig);

    /**
     * 清理 catalog 库表标识缓存
     *
     * @param catalogName
     * @param engineConfig
     * @return
     */
    boolean clearCatalogCache(String catalogName, EngineConfig engineConfig);

    /**
     * 清理 表格缓存
     *
     * @param tableGuids
     * @param engineConfig
     * @return
     */
    boolean clearTableCache(Collection<Guid> tableGuids, EngineConfig engineConfig);

    /**
     * 引擎类型
     *
     * @return
     */
    EngineTypeEnum engineType();
}
