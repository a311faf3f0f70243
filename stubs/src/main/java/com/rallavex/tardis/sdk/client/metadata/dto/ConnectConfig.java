package com.rallavex.tardis.sdk.client.metadata.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): where and as whom a source is reached.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConnectConfig {
    private String hostname;
    private String port;
    private String username;
    private String password;
    private String databaseName;
}
