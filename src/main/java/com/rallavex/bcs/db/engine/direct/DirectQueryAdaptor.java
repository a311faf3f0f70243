/*
 * Runs queries for direct datasources without a separate submit step. submitQuery only wraps the
 * request in a QueryId, and the SQL runs when queryData or query is later called with that id.
 * Both go through the cached metadata executor for the engine config, and queryData first bounds
 * the time limit. Cancelling contacts nothing and reports success.
 */
package com.rallavex.bcs.db.engine.direct;

import com.rallavex.bcs.db.engine.adaptor.QueryEngineAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.constants.GlobalConstants;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 直连数据源查询交互的实现方式
 *
 */
public class DirectQueryAdaptor implements QueryEngineAdaptor {
    /**
     * submitQuery
     *
     * @param config
     * @param req
     * @return
     */
    @Override
    public QueryId submitQuery(EngineConfig config, QueryRequest req) {
        if (Objects.isNull(config) || Objects.isNull(req)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // The id is the request's hashCode as decimal text, so equal requests, or requests whose
        // hashes collide, get the same id; the request itself travels inside the QueryId and is
        // not stored here.
        QueryId queryId = new QueryId(req.hashCode() + "");
        queryId.setQueryRequest(req);
        return queryId;
    }

    /**
     * cancelQuery
     *
     * @param config
     * @param queryId
     * @return
     */
    @Override
    public boolean cancelQuery(EngineConfig config, QueryId queryId) {
        // Returns true for any arguments, null included, without contacting the executor.
        return Boolean.TRUE;
    }

    /**
     * queryData
     *
     * @param config
     * @param queryId
     * @param maxQueryTime
     * @return
     */
    @Override
    public QueryData queryData(EngineConfig config, QueryId queryId, Long maxQueryTime) {
        // The request must be present and carry non-blank SQL; a missing config or id also fails
        // with ILLEGAL_ARGUMENT.
        if (Objects.isNull(config)
                || Objects.isNull(queryId)
                || Objects.isNull(queryId.getQueryRequest())
                || StringUtils.isBlank(queryId.getQueryRequest().getSql())) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        // A missing, zero or negative limit, or one above GlobalConstants.MAX_QUERY_TIME, is
        // replaced by that maximum: with a maximum of M, both 0 and M+1 become M, while any value
        // from 1 to M is kept.
        if (Objects.isNull(maxQueryTime)
                || maxQueryTime <= 0
                || maxQueryTime > GlobalConstants.MAX_QUERY_TIME) {
            maxQueryTime = GlobalConstants.MAX_QUERY_TIME;
        }

        return getMetadataExecutor(config).query(queryId.getQueryRequest(), maxQueryTime);
    }

    /**
     * query
     *
     * @param config
     * @param queryId
     * @return
     */
    @Override
    public ResultSet query(EngineConfig config, QueryId queryId) {
        if (Objects.isNull(queryId) || Objects.isNull(queryId.getQueryRequest())) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // Unlike queryData, this path checks neither the SQL nor a time limit; a null or
        // non-direct config is rejected inside getMetadataExecutor.
        return getMetadataExecutor(config).query(queryId.getQueryRequest());
    }

    @Override
    public EngineTypeEnum engineType() {
        return EngineTypeEnum.NORMAL;
    }

    /**
     * getMetadataExecutor
     *
     * @param config
     * @return
     */
    private DirectMetadataExecutor getMetadataExecutor(EngineConfig config) {
        // A null config also lands here, since null is never an instance of DirectEngineConfig.
        if (!(config instanceof DirectEngineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        DirectEngineConfig directEngineConfig = (DirectEngineConfig) config;
        return DirectCacheAdaptor.getInstance().getMetadataExecutorCache(directEngineConfig);
    }
}
