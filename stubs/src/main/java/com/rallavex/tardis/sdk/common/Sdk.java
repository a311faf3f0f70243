package com.rallavex.tardis.sdk.common;

import com.rallavex.tardis.sdk.engine.AirEngine;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): makes the clients
 * (MetadataClient, JobClient, DatasetClient) of one engine.
 */
public class Sdk {

    private final AirEngine engine;

    public Sdk(AirEngine engine) {
        this.engine = engine;
    }

    public <T> T build(Class<T> clientType, String user, String password, Config config) {
        try {
            return clientType.getConstructor(AirEngine.class).newInstance(engine);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no client " + clientType.getName(), e);
        }
    }
}
