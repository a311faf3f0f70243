package com.rallavex.tardis.sdk.client.metadata.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): one table to refresh.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RefreshPath {
    private String catalogName;
    private String schemaName;
    private String tableName;
}
