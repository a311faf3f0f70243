package com.rallavex.tardis.sdk.client.metadata.dto;

import lombok.Data;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): the outside database behind a
 * SOURCE catalog.
 */
@Data
public class Source {

    private Type type;

    private ConnectConfig connectConfig;

    private RefreshConfig refreshConfig;

    public enum Type {
        HIVE2, HIVE3, MYSQL, POSTGRESQL
    }
}
