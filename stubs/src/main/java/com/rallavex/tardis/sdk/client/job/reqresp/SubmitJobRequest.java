package com.rallavex.tardis.sdk.client.job.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): a SQL job.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SubmitJobRequest {
    private String sql;
    private Integer queryType;
}
