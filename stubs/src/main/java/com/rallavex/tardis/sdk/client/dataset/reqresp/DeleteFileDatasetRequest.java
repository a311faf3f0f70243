package com.rallavex.tardis.sdk.client.dataset.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): request to drop a file dataset.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeleteFileDatasetRequest {
    private String catalogName;
    private String schemaName;
    private String tableName;
}
