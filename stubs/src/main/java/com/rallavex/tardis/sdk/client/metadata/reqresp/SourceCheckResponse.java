package com.rallavex.tardis.sdk.client.metadata.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): whether the source answered.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SourceCheckResponse {
    private boolean healthy;
}
