package com.rallavex.tardis.sdk.client.job.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): request to cancel a job.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class JobCancelRequest {
    private String queryId;
}
