package com.rallavex.tardis.sdk.client.metadata.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): the tables a search found.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SchemaOrTableSearchResponse {
    private java.util.List<com.rallavex.tardis.sdk.client.metadata.dto.Table> tableList;
}
