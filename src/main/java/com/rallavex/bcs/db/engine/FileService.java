/*
 * Dispatches file-table work (persisting files, creating tables, registering and updating links,
 * removing tables and partitions) to a FileAdaptor chosen by the engine type stored in the
 * EngineConfig. The single instance is created lazily through a holder class and fills its adaptor
 * map once, for AIR, PRESTO and NORMAL. Each public method first rejects a null EngineConfig, and
 * most also a null payload, with EngineException ILLEGAL_ARGUMENT, then delegates and returns the
 * adaptor's result unchanged.
 */
package com.rallavex.bcs.db.engine;

import com.rallavex.bcs.db.engine.adaptor.FileAdaptor;
import com.rallavex.bcs.db.engine.air.AirFileAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.direct.DirectFileAdaptor;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.LinkPersistenceInfo;
import com.rallavex.bcs.db.engine.trino.PrestoFileAdaptor;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileService {
    private static final Logger log = LoggerFactory.getLogger(FileService.class);
    /**
     * Guava's concurrent map, which rejects null keys; it is filled in init and only read
     * afterwards by the shown code.
     */
    private final Map<EngineTypeEnum, FileAdaptor> maps = Maps.newConcurrentMap();

    /**
     * Holder idiom: the JVM runs this class's initialiser on the first getInstance call, so
     * construction happens once and class initialisation guards concurrent first calls.
     */
    private static final class SingleHolder {
        static final FileService single = new FileService();
    }

    /**
     * 获取 FileService 单例对象
     */
    public static FileService getInstance() {
        return SingleHolder.single;
    }

    private FileService() {
        init();

    }

    private void init() {
        maps.put(EngineTypeEnum.AIR, new AirFileAdaptor());
        maps.put(EngineTypeEnum.PRESTO, new PrestoFileAdaptor());
        maps.put(EngineTypeEnum.NORMAL, new DirectFileAdaptor());
    }


    /**
     * 持久化文件
     */
    public Pair<Long, Long> persistence(EngineConfig engineConfig, FilePersistenceInfo filePersistenceInfo) {
        if (null == engineConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        if (null == filePersistenceInfo) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // The engine type comes from the config itself, so a config whose getEngineType() is null
        // fails in getFileAdaptor rather than here.
        return getFileAdaptor(engineConfig.getEngineType()).persistence(engineConfig, filePersistenceInfo);
    }


    /**
     * 创建文件表
     */
    public BasicTable createTable(EngineConfig engineConfig, BasicTable basicTable) {
        if (null == engineConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        if (null == basicTable) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return getFileAdaptor(engineConfig.getEngineType()).createTable(engineConfig, basicTable);
    }

    /**
     * 创建文件表连接注册
     */
    public void linkToPersistence(EngineConfig engineConfig, LinkPersistenceInfo linkPersistenceInfo) {
        if (null == engineConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        if (null == linkPersistenceInfo) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        getFileAdaptor(engineConfig.getEngineType()).linkToPersistence(engineConfig, linkPersistenceInfo);

    }

    /**
     * 增量更新文件表连接注册
     */
    public boolean updateLinkPersistence(EngineConfig engineConfig, LinkPersistenceInfo linkPersistenceInfo) {
        if (null == engineConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        if (null == linkPersistenceInfo) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return getFileAdaptor(engineConfig.getEngineType()).updateLinkPersistence(engineConfig, linkPersistenceInfo);
    }

    /**
     * 删除文件表
     */
    public boolean remove(EngineConfig engineConfig, Guid tableGuid, Guid viewGuid) {
        if (null == engineConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // Only the config is checked; tableGuid and viewGuid reach the adaptor as given, null
        // included.
        return getFileAdaptor(engineConfig.getEngineType()).remove(engineConfig, tableGuid, viewGuid);
    }


    /**
     * 删除文件表分区
     */
    public boolean removePartition(EngineConfig engineConfig, BasicTable basicTable, Pair<Long, Long> range, String partitionValue) {
        // basicTable, the range and partition value are not checked and reach the adaptor as given.
        if (null == engineConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return getFileAdaptor(engineConfig.getEngineType()).removePartition(engineConfig, basicTable, range, partitionValue);
    }

    /**
     * 获取 FileAdapter
     */
    public FileAdaptor getFileAdaptor(EngineTypeEnum engineType) {
        // This check must come before the lookup: the concurrent map would throw
        // NullPointerException on a null key instead of raising EngineException.
        if (null == engineType) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        FileAdaptor fileAdaptor = maps.get(engineType);
        // Reached for any engine type that init did not register.
        if (null == fileAdaptor) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return fileAdaptor;
    }

}
