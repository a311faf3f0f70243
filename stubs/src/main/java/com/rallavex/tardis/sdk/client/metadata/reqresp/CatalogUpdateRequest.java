package com.rallavex.tardis.sdk.client.metadata.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): request to replace a catalog's source.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CatalogUpdateRequest {
    private String catalogName;
    private com.rallavex.tardis.sdk.client.metadata.dto.Source source;
}
