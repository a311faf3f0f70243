package com.rallavex.bcs.db.engine.adaptor;

import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;

import java.util.List;

/**
 * 元数据适配器接口
 */
public interface MetadataAdaptor {

    /**
     * 查询 Schema 列表
     *
     * @param engineConfig
     * @param catalogName
     * @return
     */
    List<Guid> querySchemaList(EngineConfig engineConfig, String catalogName);

    /**
     * 查询包含多个关键词的表
     *
     * @param config
     * @param catalogNameList
     * @param tableKeyword
     * @param pageSize
     * @param pageNumber
     * @return
     */
    List<Guid> searchTable(EngineConfig config, List<String> catalogNameList, String tableKeyword, int pageSize, int pageNumber);

    /**
     * 查询 Table 列表
     *
     * @param config
     * @param schemaGuid
     * @return
     */
    List<Guid> queryTableList(EngineConfig config, Guid schemaGuid);

    /**
     * 查询 Table 详细数据
     *
     * @param config
     * @param tableGuid
     * @return
     */
    TableData queryTableDetail(EngineConfig config, Guid tableGuid);

    /**
     * 查询引擎类型
     *
     * @return 类型
     */
    EngineTypeEnum engineType();
}
