package com.rallavex.tardis.sdk.client.dataset.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): the columns of a new file dataset.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileToDatasetResponse {
    private java.util.List<com.rallavex.tardis.sdk.client.job.dto.Column> columnList;
}
