package com.rallavex.tardis.sdk.client.metadata.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): request to create a catalog.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CatalogCreateRequest {
    private String catalogName;
    private com.rallavex.tardis.sdk.client.metadata.dto.Catalog.Type type;
    private com.rallavex.tardis.sdk.client.metadata.dto.Source source;
}
