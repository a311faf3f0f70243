package com.rallavex.tardis.sdk.client.job.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): request for a job's result.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class JobDataRequest {
    private String queryId;
    private Long expireTime;
}
