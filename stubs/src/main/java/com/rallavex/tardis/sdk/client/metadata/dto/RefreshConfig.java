package com.rallavex.tardis.sdk.client.metadata.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): how a source's metadata is refreshed.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RefreshConfig {
    private long refreshIntervalMs;
}
