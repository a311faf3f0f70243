package com.rallavex.tardis.sdk.client.metadata.dto;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): a catalog is either a SOURCE (an
 * outside database) or CUSTOM (the engine's own storage).
 */
public class Catalog {

    public enum Type {
        SOURCE, CUSTOM
    }
}
