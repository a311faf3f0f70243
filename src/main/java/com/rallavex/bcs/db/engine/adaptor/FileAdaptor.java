package com.rallavex.bcs.db.engine.adaptor;

import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.LinkPersistenceInfo;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 文件服务适配器接口
 */
public interface FileAdaptor {

    /**
     * 持久化文件数据到引擎
     *
     * @param engineConfig        引擎配置
     * @param filePersistenceInfo 入库相关信息
     */
    Pair<Long, Long> persistence(EngineConfig engineConfig, FilePersistenceInfo filePersistenceInfo);

    /**
     * 创建表
     *
     * @param engineConfig
     * @param table
     * @return
     */
    BasicTable createTable(EngineConfig engineConfig, BasicTable table);

    /**
     * 链接持久化表
     *
     * @param engineConfig
     * @param linkPersistenceInfo
     */
    void linkToPersistence(EngineConfig engineConfig, LinkPersistenceInfo linkPersistenceInfo);


    /**
     * 更新链接持久化表
     *
     * @param engineConfig
     * @param linkPersistenceInfo
     * @return
     */
    boolean updateLinkPersistence(EngineConfig engineConfig, LinkPersistenceInfo linkPersistenceInfo);

    /**
     * 删除表, 视图
     *
     * @param engineConfig
     * @param tableGuid
     * @param viewGuid
     * @return
     */
    boolean remove(EngineConfig engineConfig, Guid tableGuid, Guid viewGuid);

    /**
     * 移除分区
     *
     * @param engineConfig
     * @param table
     * @param range
     * @param partitionValue
     * @return
     */
    boolean removePartition(EngineConfig engineConfig, BasicTable table, Pair<Long, Long> range, String partitionValue);
}
