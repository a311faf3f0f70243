package com.rallavex.tardis.sdk.common;

import com.rallavex.tardis.sdk.engine.AirEngine;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): builds an Sdk bound to the
 * stand-in engine of the config's BASE_URL and TENANT.
 */
public class SdkFactoryLoader {

    public static SdkFactoryLoader load() {
        return new SdkFactoryLoader();
    }

    public Sdk build(Config config) {
        return new Sdk(AirEngine.of((String) config.get(ConfigDefinition.BASE_URL),
                (String) config.get(ConfigDefinition.TENANT)));
    }
}
