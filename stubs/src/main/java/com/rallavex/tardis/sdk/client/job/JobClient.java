package com.rallavex.tardis.sdk.client.job;

import com.rallavex.tardis.sdk.client.Result;
import com.rallavex.tardis.sdk.client.job.dto.JobData;
import com.rallavex.tardis.sdk.client.job.reqresp.JobCancelRequest;
import com.rallavex.tardis.sdk.client.job.reqresp.JobDataRequest;
import com.rallavex.tardis.sdk.client.job.reqresp.SubmitJobRequest;
import com.rallavex.tardis.sdk.client.job.reqresp.SubmitJobResponse;
import com.rallavex.tardis.sdk.engine.AirEngine;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): SQL jobs, run by the stand-in
 * engine.
 */
public class JobClient {

    private final AirEngine engine;

    public JobClient(AirEngine engine) {
        this.engine = engine;
    }

    public Result<SubmitJobResponse> submit(SubmitJobRequest request) {
        return engine.submit(request.getSql());
    }

    public Result<JobData> getData(JobDataRequest request) {
        return engine.jobData(request.getQueryId());
    }

    public Result<Boolean> cancel(JobCancelRequest request) {
        return engine.cancel(request.getQueryId());
    }
}
