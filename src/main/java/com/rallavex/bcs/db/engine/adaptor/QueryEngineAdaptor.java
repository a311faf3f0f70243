package com.rallavex.bcs.db.engine.adaptor;

import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;

/**
 * 查询引擎适配器接口
 */
public interface QueryEngineAdaptor {
    /**
     * 提交查询任务
     */
    QueryId submitQuery(EngineConfig engineConfig, QueryRequest queryRequest);

    /**
     * 查询数据
     */
    QueryData queryData(EngineConfig engineConfig, QueryId queryId, Long maxQueryTime);
    /**
     * 查询结果集
     */
    ResultSet query(EngineConfig engineConfig, QueryId queryId);

    /**
     * 取消查询任务
     */
    boolean cancelQuery(EngineConfig engineConfig, QueryId queryId);

    /**
     * 查询引擎类型
     * @return 类型
     */
    EngineTypeEnum engineType();

}
