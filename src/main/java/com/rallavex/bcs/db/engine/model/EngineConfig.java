package com.rallavex.bcs.db.engine.model;

import com.rallavex.bcs.db.engine.constants.DialectType;
import com.rallavex.bcs.db.engine.constants.EngineConfigKeyProcessorEnum;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 引擎配置信息: the engine's address and account, the engine type a call is routed to, and the
 * free-form properties read through EngineConfigKeyProcessorEnum.
 */
@Data
public class EngineConfig {

    private String url;

    private String user;

    private String password;

    private EngineTypeEnum engineType;

    /**
     * Starts empty, so setValue can put into it straight away unless setProperties replaces it
     * with null.
     */
    protected Map<String, Object> properties = new HashMap<>();

    public <T> T getValue(String key) {
        return EngineConfigKeyProcessorEnum.getValue(properties, key);
    }

    public <T> T getValue(String key, T defaultValue) {
        return EngineConfigKeyProcessorEnum.getValue(properties, key, defaultValue);
    }

    /**
     * A later call with the same key overwrites the earlier value.
     */
    public void setValue(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * The engine type is returned as the dialect, so EngineTypeEnum must be a DialectType. This is
     * null when no engine type was set.
     */
    public DialectType getDialectType() {
        return getEngineType();
    }
}
