/*
 * Resolves config-map values for keys that need special handling, and uses a plain map lookup for
 * every other key. The static getValue overloads find a processor by key in a map built from the
 * constants. A processor computes the value, optionally from the datasource config. The
 * default-value variants substitute the default when that result is null.
 */
package com.rallavex.bcs.db.engine.constants;

import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.McDatasourceConfig;

import java.util.EnumSet;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum EngineConfigKeyProcessorEnum {

    /**
     * Reads UPLOAD_SCHEMA, falling back to FILTER_SCHEMA, so {FILTER_SCHEMA: "dw"} gives "dw".
     * containsKey decides, so an UPLOAD_SCHEMA entry mapped to null returns null without
     * consulting FILTER_SCHEMA.
     */
    KEY_UPLOAD_SCHEMA(EngineConfigKey.UPLOAD_SCHEMA) {
        @Override
        public Object getKeyValue(Map<String, Object> config) {
            if (config.containsKey(getEngineConfigKey())) {
                return config.get(getEngineConfigKey());
            } else {
                return config.get(EngineConfigKey.FILTER_SCHEMA);
            }
        }

        @Override
        public Object getKeyValue(Map<String, Object> config, DatasourceConfig datasourceConfig) {
            // For a MaxCompute config the project replaces the map lookup entirely, even when the
            // map holds a schema.
            if (datasourceConfig instanceof McDatasourceConfig) {
                return ((McDatasourceConfig) datasourceConfig).getProject();
            }
            return KEY_UPLOAD_SCHEMA.getKeyValue(config);
        }
    },
    ;

    private final String engineConfigKey;

    public String getEngineConfigKey() {
        return engineConfigKey;
    }

    public abstract Object getKeyValue(Map<String, Object> config);

    public abstract Object getKeyValue(Map<String, Object> config, DatasourceConfig datasourceConfig);

    /**
     * Treats a null result as missing, so a key present with a null value also takes the default.
     */
    public Object getKeyValue(Map<String, Object> config, Object defaultValue) {
        Object keyValue = getKeyValue(config);
        return keyValue == null ? defaultValue : keyValue;
    }

    public Object getKeyValue(Map<String, Object> config, DatasourceConfig datasourceConfig, Object defaultValue) {
        Object keyValue = getKeyValue(config, datasourceConfig);
        return keyValue == null ? defaultValue : keyValue;
    }


    EngineConfigKeyProcessorEnum(String engineConfigKey) {
        this.engineConfigKey = engineConfigKey;
    }

    /**
     * Collectors.toMap throws on a duplicate key, so each constant needs its own config key.
     */
    static final Map<String, EngineConfigKeyProcessorEnum> engineConfigKeyProcessorMap =
        EnumSet.allOf(EngineConfigKeyProcessorEnum.class).stream()
            .collect(Collectors.toMap(EngineConfigKeyProcessorEnum::getEngineConfigKey, Function.identity()));

    /**
     * A null map gives null. The cast to T is unchecked, so a wrong expected type surfaces as
     * ClassCastException where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Map<String, Object> config, String key) {
        if (config == null) {
            return null;
        }
        EngineConfigKeyProcessorEnum engineConfigKeyProcessor = engineConfigKeyProcessorMap.get(key);
        if (engineConfigKeyProcessor != null) {
            return (T) engineConfigKeyProcessor.getKeyValue(config);
        } else {
            return (T) config.get(key);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(Map<String, Object> config, DatasourceConfig datasourceConfig, String key) {
        if (config == null) {
            return null;
        }
        EngineConfigKeyProcessorEnum engineConfigKeyProcessor = engineConfigKeyProcessorMap.get(key);
        if (engineConfigKeyProcessor != null) {
            return (T) engineConfigKeyProcessor.getKeyValue(config, datasourceConfig);
        } else {
            return (T) config.get(key);
        }
    }

    public static <T> T getValue(Map<String, Object> config, DatasourceConfig datasourceConfig, String key, T defaultValue) {
        if (config == null) {
            return defaultValue;
        }
        EngineConfigKeyProcessorEnum engineConfigKeyProcessor = engineConfigKeyProcessorMap.get(key);
        if (engineConfigKeyProcessor != null) {
            return (T) engineConfigKeyProcessor.getKeyValue(config, datasourceConfig, defaultValue);
        } else {
            // Unlike the processor path, getOrDefault returns the default only for an absent key;
            // a key present with a null value yields null.
            return (T) config.getOrDefault(key, defaultValue);
        }
    }


    /**
     * Same lookup without a datasource config, so KEY_UPLOAD_SCHEMA never substitutes a MaxCompute
     * project here.
     */
    public static <T> T getValue(Map<String, Object> config, String key, T defaultValue) {
        if (config == null) {
            return defaultValue;
        }
        EngineConfigKeyProcessorEnum engineConfigKeyProcessor = engineConfigKeyProcessorMap.get(key);
        if (engineConfigKeyProcessor != null) {
            return (T) engineConfigKeyProcessor.getKeyValue(config, defaultValue);
        } else {
            return (T) config.getOrDefault(key, defaultValue);
        }
    }

}
