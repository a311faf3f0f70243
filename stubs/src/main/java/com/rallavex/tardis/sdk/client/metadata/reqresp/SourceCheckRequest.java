package com.rallavex.tardis.sdk.client.metadata.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): request to check that a source can be reached.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SourceCheckRequest {
    private com.rallavex.tardis.sdk.client.metadata.dto.Source source;
}
