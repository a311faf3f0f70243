/*
 * Dispatches query lifecycle calls (submit, cancel, poll status, fetch results) to the
 * QueryEngineAdaptor registered for the EngineConfig's engine type. The single instance is created
 * on the first getInstance call through a holder class and registers AIR, PRESTO and NORMAL
 * adaptors once. submitQuery yields a QueryId, the handle type the other three operations take.
 * getAdaptor is public and is also used by MetadataService to obtain the Presto adaptor.
 */
package com.rallavex.bcs.db.engine;

import com.rallavex.bcs.db.engine.adaptor.QueryEngineAdaptor;
import com.rallavex.bcs.db.engine.air.AirQueryAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.direct.DirectQueryAdaptor;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;
import com.rallavex.bcs.db.engine.trino.PrestoQueryAdaptor;
import com.google.common.collect.Maps;

import java.util.Map;

public class QueryEngineService {

    /**
     * Concurrent map filled only by init; a null key would make it throw, which getAdaptor checks
     * for first.
     */
    private final Map<EngineTypeEnum, QueryEngineAdaptor> maps = Maps.newConcurrentMap();

    private static final class SingleHolder {
        static final QueryEngineService single = new QueryEngineService();
    }

    /**
     * 获取 QueryEngineService 实例
     */
    public static QueryEngineService getInstance() {
        return SingleHolder.single;
    }

    private QueryEngineService() {
        init();
    }

    private void init() {
        maps.put(EngineTypeEnum.AIR, new AirQueryAdaptor());
        maps.put(EngineTypeEnum.PRESTO, new PrestoQueryAdaptor());
        maps.put(EngineTypeEnum.NORMAL, new DirectQueryAdaptor());
    }

    /**
     * 提交SQL查询
     */
    public QueryId submitQuery(EngineConfig config, QueryRequest req) {

        if (null == config) {
            // Only submitQuery attaches a message to the null-config error; req is passed on
            // unchecked.
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT,"config is null");
        }
        QueryEngineAdaptor queryEngineAdaptor = getAdaptor(config.getEngineType());
        return queryEngineAdaptor.submitQuery(config, req);
    }

    /**
     * 取消SQL执行
     */
    public boolean cancelQuery(EngineConfig config, QueryId queryId) {
        if (null == config) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        QueryEngineAdaptor queryEngineAdaptor = getAdaptor(config.getEngineType());
        return queryEngineAdaptor.cancelQuery(config, queryId);
    }

    /**
     * 查询SQL结果状态
     */
    public QueryData queryData(EngineConfig config, QueryId queryId, Long waitTimeMs) {
        if (null == config) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        QueryEngineAdaptor queryEngineAdaptor = getAdaptor(config.getEngineType());
        // waitTimeMs reaches the adaptor as given, null included; this service puts no bound on
        // it.
        return queryEngineAdaptor.queryData(config, queryId, waitTimeMs);
    }


    /**
     * 获取查询结果
     */
    public ResultSet query(EngineConfig config, QueryId queryId) {
        if (null == config) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        QueryEngineAdaptor queryEngineAdaptor = getAdaptor(config.getEngineType());
        return queryEngineAdaptor.query(config, queryId);
    }


    /**
     * 查询引擎适配器
     */
    public QueryEngineAdaptor getAdaptor(EngineTypeEnum engineTypeEnum) {
        if (null == engineTypeEnum) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        QueryEngineAdaptor queryEngineAdaptor = maps.get(engineTypeEnum);
        if (null == queryEngineAdaptor) {
            // A missing adaptor is reported as INTERNAL_ERROR here, whereas CatalogService,
            // FileService and VDSService report it as ILLEGAL_ARGUMENT.
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
        return queryEngineAdaptor;
    }


}
