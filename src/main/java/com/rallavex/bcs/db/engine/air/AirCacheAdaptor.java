/*
 * Keeps one process-wide cache of SDK clients, keyed by engine URL plus tenant id, so configs that
 * share both reuse one client. The singleton is created lazily through the holder class. getCache
 * looks up the key, and on a miss builds a client and stores it. Nothing is ever removed from the
 * map, and settings other than URL and tenant, such as timeouts or cloud account, do not change
 * the key.
 */
package com.rallavex.bcs.db.engine.air;

import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.tardis.sdk.common.Config;
import com.rallavex.tardis.sdk.common.ConfigDefinition;
import com.rallavex.tardis.sdk.common.Sdk;
import com.rallavex.tardis.sdk.common.SdkFactoryLoader;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * airsdk工厂
 */
public class AirCacheAdaptor {

    private final Map<String, Sdk> map = Maps.newConcurrentMap();

    private AirCacheAdaptor() {
    }

    private static final class SingleHolder {
        static final AirCacheAdaptor single = new AirCacheAdaptor();
    }

    public static AirCacheAdaptor getInstance() {
        return SingleHolder.single;
    }

    /**
     * 获取 sdk
     *
     * @param config config
     * @return Sdk
     */
    public Sdk getCache(EngineConfig config) {
        if (null == config) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // A missing tenant id defaults to empty here and is then rejected by buildKey, so every
        // cached client has both a URL and a tenant.
        String key = buildKey(config.getUrl(), config.getValue(EngineConfigKey.AIR_ENGINE_TENANT_ID, ""));
        Sdk sdk = map.get(key);
        if (null == sdk) {
            sdk = buildSdk(config);
            if (null == sdk) {
                // A null from the SDK factory becomes an exception, so null is never stored in the
                // map.
                throw new RuntimeException();
            }
            map.put(key, sdk);
        }
        return sdk;
    }


    /**
     * 构建 sdk
     *
     * @param engineConfig config
     * @return Sdk
     */
    private Sdk buildSdk(EngineConfig engineConfig) {
        Config sdkConfig = new Config();
        sdkConfig.set(ConfigDefinition.BASE_URL, engineConfig.getUrl());
        // The tenant value is cast, so it must be stored as a String in the engine config.
        sdkConfig.set(ConfigDefinition.TENANT, (String) engineConfig.getValue(EngineConfigKey.AIR_ENGINE_TENANT_ID));

        // 云账号
        if (StringUtils.isNotBlank(engineConfig.getValue(EngineConfigKey.AIR_ENGINE_CLOUD_ACCOUNT))) {
            sdkConfig.set(ConfigDefinition.CLOUD_ACCOUNT, (String) engineConfig.getValue(EngineConfigKey.AIR_ENGINE_CLOUD_ACCOUNT));
        }

        if (null != engineConfig.getProperties()) {
            // Missing timeout keys default to 30000; for example, properties holding only a
            // connect timeout of 5000 give connect 5000 and read 30000.
            sdkConfig.set(ConfigDefinition.CONNECT_TIMEOUT, (Integer) engineConfig.getProperties().getOrDefault(EngineConfigKey.CONNECT_TIME_OUT, 30000));
            sdkConfig.set(ConfigDefinition.READ_TIMEOUT, (Integer) engineConfig.getProperties().getOrDefault(EngineConfigKey.READ_TIME_OUT, 30000));
        }

        return SdkFactoryLoader.load().build(sdkConfig);
    }

    /**
     * 由 url 和租户 id 构建缓存 key
     *
     * @param url
     * @param tenantId
     * @return
     */
    private String buildKey(String url, String tenantId) {
        if (StringUtils.isBlank(url) || StringUtils.isBlank(tenantId)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // For example, URL "engineUrl" and tenant "t1" give the key "engineUrl_t1".
        return url + "_" + tenantId;
    }
}
