/*
 * Keeps one process-wide cache of metadata executors keyed by direct engine config, so the direct
 * adaptors share one executor per config instead of connecting on every call. The singleton is
 * built lazily through a holder class. An executor is created on the first lookup of a config,
 * based on the datasource type inside it. An entry not read for an hour is evicted and its
 * executor closed. Callers go through getMetadataExecutorCache, which rejects a null config.
 */
package com.rallavex.bcs.db.engine.direct;

import com.rallavex.bcs.db.engine.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;

import java.util.concurrent.TimeUnit;

/**
 * 直连数据源元数据执行器的缓存
 *
 */
@SuppressWarnings("UnstableApiUsage")
public class DirectCacheAdaptor {
    private DirectCacheAdaptor() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation guarantees the instance is created once even across threads.
     */
    private static final class SingleHolder {
        static final DirectCacheAdaptor single = new DirectCacheAdaptor();
    }

    public static DirectCacheAdaptor getInstance() {
        return SingleHolder.single;
    }

    /**
     * 按引擎配置惰性创建元数据执行器，访问过期后关闭
     */
    private final LoadingCache<DirectEngineConfig, DirectMetadataExecutor> metadataExecutorCache =
            CacheBuilder.newBuilder()
                    .initialCapacity(256)
                    .expireAfterAccess(1, TimeUnit.HOURS)
                    .removalListener(
                            (RemovalListener<DirectEngineConfig, DirectMetadataExecutor>)
                                    removalNotification -> {
                                        // The listener runs on every removal, expiry included, and
                                        // closes the evicted executor to release its connection
                                        // resources; a null value is skipped.
                                        DirectMetadataExecutor removalNotificationValue =
                                                removalNotification.getValue();
                                        if (removalNotificationValue != null) {
                                            removalNotificationValue.close();
                                        }
                                    })
                    .build(
                            new CacheLoader<DirectEngineConfig, DirectMetadataExecutor>() {
                                @Override
                                public DirectMetadataExecutor load(
                                        DirectEngineConfig directEngineConfig) {
                                    // Keys are matched through DirectEngineConfig equals and
                                    // hashCode, so configs that are equal there share one
                                    // executor, and the datasource type decides which executor
                                    // implementation is built.
                                    DatasourceConfig datasourceConfig =
                                            directEngineConfig.getDatasourceConfig();
                                    DatasourceTypeEnum datasourceType =
                                            datasourceConfig.getDatasourceType();
                                    return datasourceType.createMetadataExecutor(directEngineConfig);
                                }
                            });

    public DirectMetadataExecutor getMetadataExecutorCache(DirectEngineConfig engineConfig)
            throws EngineException {
        if (null == engineConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // An exception thrown while building the executor reaches the caller wrapped in Guava's
        // UncheckedExecutionException rather than as a bare EngineException; concurrent lookups of
        // the same key wait for a single load.
        return metadataExecutorCache.getUnchecked(engineConfig);
    }
}
