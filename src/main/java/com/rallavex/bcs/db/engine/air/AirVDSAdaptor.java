/*
 * Creates a virtual data set by running its SQL as an engine job. submit sends the SQL through
 * JobClient, then fetches that job's data with the returned query id, and passes each Result to
 * AirEngineResultUtils.checkResult with its own VDS error code. The fetched rows are not used;
 * only the two checks matter.
 */
package com.rallavex.bcs.db.engine.air;

import com.rallavex.bcs.db.engine.VDSService;
import com.rallavex.bcs.db.engine.adaptor.VDSAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.VDSErrorCode;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.utils.AirEngineResultUtils;
import com.rallavex.tardis.sdk.client.Result;
import com.rallavex.tardis.sdk.client.job.JobClient;
import com.rallavex.tardis.sdk.client.job.dto.JobData;
import com.rallavex.tardis.sdk.client.job.reqresp.JobDataRequest;
import com.rallavex.tardis.sdk.client.job.reqresp.SubmitJobRequest;
import com.rallavex.tardis.sdk.client.job.reqresp.SubmitJobResponse;
import com.rallavex.tardis.sdk.common.Config;
import com.rallavex.tardis.sdk.common.Sdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 虚拟数据集适配层
 *
 */
public class AirVDSAdaptor implements VDSAdaptor {

    private static final Logger log = LoggerFactory.getLogger(AirVDSAdaptor.class);

    @Override
    public boolean submit(EngineConfig config, VDSService.VDSSubmitRequest request) {
        // Null arguments are rejected before any client is built.
        if (null == config || null == request) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        JobClient jobClient = getClient(config);
        SubmitJobRequest submitJobRequest = new SubmitJobRequest();
        submitJobRequest.setSql(request.getSql());

        Result<SubmitJobResponse> submitResult = jobClient.submit(submitJobRequest);
        // Checked before reading the data, since the query id for the next step comes from this
        // response.
        AirEngineResultUtils.checkResult(submitResult, VDSErrorCode.SUBMIT_REQUEST_ERROR, "submit job");

        SubmitJobResponse submitJobResponse = submitResult.getData();
        JobDataRequest jobDataRequest = new JobDataRequest();
        jobDataRequest.setQueryId(submitJobResponse.getQueryId());
        // A fixed expire time of 100000 is used here, not the GlobalConstants bound used when
        // fetching query data.
        jobDataRequest.setExpireTime(100000L);

        Result<JobData> jobDataResult = jobClient.getData(jobDataRequest);
        AirEngineResultUtils.checkResult(jobDataResult, VDSErrorCode.CREATE_VDS_ERROR, "get job data");
        // Reached only when neither checkResult call threw.
        return Boolean.TRUE;
    }

    @Override
    public EngineTypeEnum engineType() {
        return EngineTypeEnum.AIR;
    }

    /**
     * Builds a new JobClient per call from the cached Sdk with the config's credentials; a null
     * client gives a bare RuntimeException.
     */
    private JobClient getClient(EngineConfig config) {
        Sdk sdk = AirCacheAdaptor.getInstance().getCache(config);
        JobClient jobClient = sdk.build(JobClient.class, config.getUser(), config.getPassword(), new Config());
        if (null == jobClient) {
            throw new RuntimeException();
        }
        return jobClient;
    }

}
