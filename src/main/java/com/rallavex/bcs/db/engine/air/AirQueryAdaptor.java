/*
 * Runs SQL jobs on the engine through the SDK's JobClient. submitQuery sends the SQL and returns
 * the engine's query id, which queryData later uses to fetch rows and columns within a bounded
 * time, and cancelQuery uses to stop the job. Each call builds a fresh JobClient from the cached
 * Sdk for the config. These methods judge a Result by null checks, isSuccess or its data instead
 * of mapping SDK error codes.
 */
package com.rallavex.bcs.db.engine.air;

import com.rallavex.bcs.db.engine.adaptor.QueryEngineAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.constants.GlobalConstants;
import com.rallavex.bcs.db.engine.constants.QueryModeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;
import com.rallavex.tardis.sdk.client.Result;
import com.rallavex.tardis.sdk.client.job.JobClient;
import com.rallavex.tardis.sdk.client.job.dto.Column;
import com.rallavex.tardis.sdk.client.job.dto.JobData;
import com.rallavex.tardis.sdk.client.job.reqresp.JobCancelRequest;
import com.rallavex.tardis.sdk.client.job.reqresp.JobDataRequest;
import com.rallavex.tardis.sdk.client.job.reqresp.SubmitJobRequest;
import com.rallavex.tardis.sdk.client.job.reqresp.SubmitJobResponse;
import com.rallavex.tardis.sdk.common.Config;
import com.rallavex.tardis.sdk.common.Sdk;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 加速查询引擎服务
 *
 */
public class AirQueryAdaptor implements QueryEngineAdaptor {
    @Override
    public QueryId submitQuery(EngineConfig config, QueryRequest req) {
        if (null == config || null == req) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        JobClient jobClient = getQueryClient(config);
        SubmitJobRequest request = new SubmitJobRequest();
        request.setSql(req.getSql());
        // The query mode is optional; when present it is mapped through QueryModeEnum to the SDK's
        // query type, otherwise the request keeps its default type.
        if (null != req.getQueryMode()) {
            request.setQueryType(QueryModeEnum.getInstance(req.getQueryMode()).getType());
        }
        Result<SubmitJobResponse> result = jobClient.submit(request);
        // Success here is judged by non-null data, not by isSuccess; the exception carries the SDK
        // message, or "result is null" when there was no result.
        if (null == result || null == result.getData()) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR,
                    null != result ? result.getErrorMsg() : "result is null");
        }
        SubmitJobResponse response = result.getData();
        return new QueryId(response.getQueryId());
    }

    @Override
    public boolean cancelQuery(EngineConfig config, QueryId queryId) {
        if (null == config || null == queryId) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        JobClient jobClient = getQueryClient(config);
        JobCancelRequest request = new JobCancelRequest();
        request.setQueryId(queryId.getValue());
        Result<Boolean> result = jobClient.cancel(request);
        // A missing result or missing data is reported as false rather than thrown, so callers see
        // the same value as a refused cancel.
        if (null == result || null == result.getData()) {
            return false;
        }
        return result.getData();
    }

    @Override
    public QueryData queryData(EngineConfig config, QueryId queryId, Long maxQueryTime) {
        if (null == config || null == queryId) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // Out-of-range limits are clamped: null, zero, negative or anything above MAX_QUERY_TIME
        // all become MAX_QUERY_TIME, while a value from 1 up to that maximum is kept.
        if (null == maxQueryTime || maxQueryTime <= 0 || maxQueryTime > GlobalConstants.MAX_QUERY_TIME) {
            maxQueryTime = GlobalConstants.MAX_QUERY_TIME;
        }
        JobClient jobClient = getQueryClient(config);
        JobDataRequest request = new JobDataRequest();
        request.setQueryId(queryId.getValue());
        // The clamped limit is sent as the request's expire time.
        request.setExpireTime(maxQueryTime);
        Result<JobData> result = jobClient.getData(request);
        // Unlike submitQuery, this call checks isSuccess rather than the presence of data.
        if (null == result || !result.isSuccess()) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR,
                    null != result ? result.getErrorMsg() : "result is null");
        }
        JobData jobData = result.getData();
        return new QueryData(jobData.getData(), convertColumn(jobData.getColumns()));
    }

    @Override
    public ResultSet query(EngineConfig config, QueryId queryId) {
        // 不实现
        return null;
    }

    @Override
    public EngineTypeEnum engineType() {
        return EngineTypeEnum.AIR;
    }

    /**
     * Always returns a new mutable list, empty for null or empty input; null entries in the input
     * become null entries in the output.
     */
    private List<BasicColumn> convertColumn(List<Column> columns) {
        List<BasicColumn> result = Lists.newArrayList();
        if (CollectionUtils.isEmpty(columns)) {
            return result;
        }
        columns.forEach(value -> result.add(convertColumn(value)));
        return result;
    }

    private BasicColumn convertColumn(Column column) {
        if (null == column) {
            return null;
        }
        return new BasicColumn(column.getName(), column.getType());
    }

    /**
     * A null client from the Sdk raises a bare RuntimeException with no message rather than an
     * EngineException.
     */
    private JobClient getQueryClient(EngineConfig config) {
        Sdk sdk = AirCacheAdaptor.getInstance().getCache(config);
        JobClient jobClient = sdk.build(JobClient.class, config.getUser(), config.getPassword(), new Config());
        if (null == jobClient) {
            throw new RuntimeException();
        }
        return jobClient;
    }
}
