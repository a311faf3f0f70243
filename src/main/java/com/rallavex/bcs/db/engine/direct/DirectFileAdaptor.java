/*
 * Handles file import operations for direct datasources, each passed unchanged to the cached
 * metadata executor for the engine config. Every method first resolves that executor through
 * getClient, which accepts only a DirectEngineConfig. It then hands on the import, table, link or
 * removal request and returns the executor's result.
 */
package com.rallavex.bcs.db.engine.direct;

import com.rallavex.bcs.db.engine.adaptor.FileAdaptor;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.LinkPersistenceInfo;

import org.apache.commons.lang3.tuple.Pair;

public class DirectFileAdaptor implements FileAdaptor {
    @Override
    public Pair<Long, Long> persistence(
            EngineConfig engineConfig, FilePersistenceInfo persistenceInfo) {
        return getClient(engineConfig).persistence(persistenceInfo);
    }

    @Override
    public BasicTable createTable(EngineConfig engineConfig, BasicTable table) {
        return getClient(engineConfig).createTable(table);
    }

    @Override
    public void linkToPersistence(EngineConfig engineConfig, LinkPersistenceInfo linkPersistence) {
        // A link is realised as a view: the link's table goes in as the old table and its view as
        // the new one, in that argument order.
        getClient(engineConfig).createView4File(linkPersistence.getTable(), linkPersistence.getView());
    }

    @Override
    public boolean updateLinkPersistence(
            EngineConfig engineConfig, LinkPersistenceInfo linkPersistence) {
        return getClient(engineConfig)
                .updateFile(linkPersistence.getTable(), linkPersistence.getView());
    }

    @Override
    public boolean remove(EngineConfig engineConfig, Guid tableGuid, Guid viewGuid) {
        // remove and removePartition reject a null config explicitly; the other methods rely on
        // getClient, which gives the same ILLEGAL_ARGUMENT for null because null fails the
        // instanceof test.
        if (null == engineConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return getClient(engineConfig).removeFile(tableGuid, viewGuid);
    }

    @Override
    public boolean removePartition(
            EngineConfig engineConfig, BasicTable table, Pair<Long, Long> offset, String partitionValue) {
        if (null == engineConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return getClient(engineConfig).removePartition(table, offset, partitionValue);
    }

    /**
     * Returns the executor cached by DirectCacheAdaptor for this config, the same instance the
     * other direct adaptors get for an equal config; a non-direct or null config fails with
     * ILLEGAL_ARGUMENT.
     */
    public DirectMetadataExecutor getClient(EngineConfig config) {
        if (!(config instanceof DirectEngineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        DirectEngineConfig directEngineConfig = (DirectEngineConfig) config;
        return DirectCacheAdaptor.getInstance().getMetadataExecutorCache(directEngineConfig);
    }
}
