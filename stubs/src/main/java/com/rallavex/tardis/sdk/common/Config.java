package com.rallavex.tardis.sdk.common;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): settings by ConfigDefinition.
 */
public class Config {

    private final Map<ConfigDefinition, Object> values = new EnumMap<>(ConfigDefinition.class);

    public void set(ConfigDefinition key, Object value) {
        values.put(key, value);
    }

    public Object get(ConfigDefinition key) {
        return values.get(key);
    }
}
