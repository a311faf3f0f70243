package com.rallavex.tardis.sdk.client.metadata.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): request to create a schema in a catalog.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SchemaCreateRequest {
    private String catalogName;
    private String schemaName;
}
