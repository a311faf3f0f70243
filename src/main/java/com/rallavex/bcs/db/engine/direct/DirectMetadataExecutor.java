package com.rallavex.bcs.db.engine.direct;

import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.bcs.db.engine.model.file.FileBackPersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;

import java.io.Closeable;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 数据源/元数据 服务的执行器接口，主要用于1、建连 2、获取表元数据
 */
public interface DirectMetadataExecutor extends Closeable {
    /**
     * 获取schema列表
     *
     * @param catalog
     * @return
     */
    List<String> listSchemas(String catalog);

    /**
     * 获取数据源下的表列表
     *
     * @param schemaId
     * @return
     */
    List<Guid> listTables(Guid schemaId);

    /**
     * Returns guids without a catalog; DirectMetadataAdaptor fills in the catalog for each
     * requested catalog.
     */
    List<Guid> searchTable(String tableName, int pageSize, int pageNumber);

    /**
     * 获取表详情
     *
     * @param tableGuid
     * @return
     */
    TableData queryTableDetail(Guid tableGuid);

    /**
     * 测试数据源是否可访问
     *
     * @return
     */
    boolean testAccessible();

    /**
     * 根据导入文件创建表
     *
     * @param persistenceInfo
     * @return
     */
    BasicTable createTable4File(FilePersistenceInfo persistenceInfo);

    /**
     * Creates a table from a table definition, as used by DirectFileAdaptor.createTable.
     */
    BasicTable createTable(BasicTable basicTable);

    /**
     * 导入文件到表
     *
     * @param persistenceInfo
     * @return
     */
    Pair<Long, Long> persistence(FilePersistenceInfo persistenceInfo);

    /**
     * 导入回传文件到表
     *
     * @param persistenceInfo
     * @return
     */
    Pair<Long, Long> persistence(FileBackPersistenceInfo persistenceInfo);

    /**
     * 根据导入文件创建视图
     *
     * @param oldTable
     * @param newTable
     */
    void createView4File(BasicTable oldTable, BasicTable newTable);

    /**
     * 更新导入文件表
     *
     * @param oldTable
     * @param newTable
     * @return
     */
    boolean updateFile(BasicTable oldTable, BasicTable newTable);

    /**
     * 删除导入文件表
     *
     * @param tableGuid
     * @param viewGuid
     * @return
     */
    boolean removeFile(Guid tableGuid, Guid viewGuid);

    /**
     * 删除导入文件表的分区
     *
     * @param table
     * @param offset
     * @param partitionValue
     * @return
     */
    boolean removePartition(BasicTable table, Pair<Long, Long> offset, String partitionValue);

    /**
     * 执行sql
     *
     * @param queryRequest
     * @param maxQueryTime
     * @return
     */
    QueryData query(QueryRequest queryRequest, Long maxQueryTime);

    /**
     * Query form without a time limit.
     */
    ResultSet query(QueryRequest queryRequest);

    /**
     * Narrowed to EngineException so that the cache removal listener can close executors without
     * handling IOException.
     */
    @Override
    void close() throws EngineException;
}
