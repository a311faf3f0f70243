package com.rallavex.tardis.sdk.client.metadata.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): request to refresh a catalog's metadata.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CatalogRefreshRequest {
    private String catalogName;
}
