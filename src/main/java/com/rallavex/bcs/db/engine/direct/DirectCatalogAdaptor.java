/*
 * Handles catalog operations for directly connected datasources. Adding, updating, deleting or
 * clearing catalogs and table caches throws UnsupportedOperationException. Adding and deleting a
 * schema return false without doing anything. The only real work is testCatalog, which takes the
 * shared cached executor for the engine config and asks whether the datasource is accessible,
 * reporting any failure as false.
 */
package com.rallavex.bcs.db.engine.direct;

import com.rallavex.bcs.db.engine.adaptor.CatalogAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;

import java.util.Collection;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectCatalogAdaptor implements CatalogAdaptor {
    private static final Logger log = LoggerFactory.getLogger(DirectCatalogAdaptor.class);

    @Override
    public boolean addCatalog(
            String catalogName, EngineConfig engineConfig, DatasourceConfig datasourceConfig) {
        // direct not support
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean updateCatalog(
            String catalogName, EngineConfig engineConfig, DatasourceConfig datasourceConfig) {
        // direct not support
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean deleteCatalog(String catalogName, EngineConfig engineConfig) {
        // direct not support
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean clearCatalogCache(String catalogName, EngineConfig engineConfig) {
        // direct not support
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean clearTableCache(
            Collection<Guid> tableGuidCollection, EngineConfig engineConfig) {
        // direct not support
        throw new UnsupportedOperationException();
    }

    /**
     * Schema changes are not applied here; returning false signals that nothing was done, without
     * throwing as the catalog methods do.
     */
    @Override
    public boolean addSchema(Guid schemaGuid, EngineConfig engineConfig) {
        return false;
    }

    @Override
    public boolean deleteSchema(Guid schemaGuid, EngineConfig engineConfig) {
        return false;
    }

    @Override
    public boolean testCatalog(EngineConfig engineConfig, DatasourceConfig datasourceConfig) {
        // Only engineConfig is used to reach the executor; datasourceConfig is checked for null
        // but otherwise unused, so the datasource tested is the one held inside the engine config.
        if (Objects.isNull(engineConfig) || Objects.isNull(datasourceConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // Any failure in here, including a non-direct config or an executor that cannot be built,
        // is logged as a warning and reported as false; only the null-argument check above throws.
        try {
            DirectMetadataExecutor metadataExecutor = getMetadataExecutor(engineConfig);
            return metadataExecutor.testAccessible();
        } catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("DIRECT#testCatalog error", e);
            }
        }
        return false;
    }

    @Override
    public EngineTypeEnum engineType() {
        return EngineTypeEnum.NORMAL;
    }

    /**
     * Only a DirectEngineConfig is accepted; any other config, or null, fails with
     * ILLEGAL_ARGUMENT before the shared cache is touched.
     */
    public DirectMetadataExecutor getMetadataExecutor(EngineConfig config) {
        if (!(config instanceof DirectEngineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        DirectEngineConfig directEngineConfig = (DirectEngineConfig) config;
        return DirectCacheAdaptor.getInstance().getMetadataExecutorCache(directEngineConfig);
    }
}
