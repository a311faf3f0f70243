/*
 * Runs SQL on Presto through a PrestoClient that PrestoCacheAdaptor caches per config. submitQuery
 * sends the statement and returns a QueryId holding the server id and the first next URI.
 * queryData follows the chain of next URIs, adding rows from each page until no next URI or no
 * response is left, and checks a cancel flag and a time limit on every round. cancelQuery only
 * sets that flag. query wraps the id in a PrestoResultSet instead of collecting all rows.
 */
package com.rallavex.bcs.db.engine.trino;

import com.rallavex.bcs.db.engine.DbmsLogHandler;
import com.rallavex.bcs.db.engine.adaptor.QueryEngineAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.constants.GlobalConstants;
import com.rallavex.bcs.db.engine.constants.PrestoType;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.QueryErrorCode;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;
import com.rallavex.bcs.db.engine.model.query.SupportCancelQueryId;
import com.rallavex.bcs.db.engine.trino.model.PrestoClient;
import com.rallavex.bcs.db.engine.trino.model.PrestoRequest;
import com.rallavex.bcs.db.engine.trino.model.PrestoResponse;
import com.rallavex.bcs.db.engine.trino.model.PrestoResultSet;
import com.dtflys.forest.annotation.LogEnabled;
import com.dtflys.forest.annotation.LogHandler;
import com.google.common.collect.Lists;

import java.net.URI;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * query功能的实现类
 *
 */
@LogEnabled
@LogHandler(DbmsLogHandler.class)
public class PrestoQueryAdaptor implements QueryEngineAdaptor {

	Logger LOG = LoggerFactory.getLogger(PrestoQueryAdaptor.class);

	/**
	 * 提交presto的query
	 *
	 * @param config EngineConfig
	 * @param req    QueryRequest
	 * @return QueryId
	 */
	@Override
	public QueryId submitQuery(EngineConfig config, QueryRequest req) {
		if (null == config || null == req) {
			LOG.error("param error.config or req is null");
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		final PrestoClient prestoClient = getClient(config);
		final PrestoRequest prestoRequest =
				prestoClient.getRequest(config.getUser(), config.getPassword(), req.getSql());
		final PrestoResponse response = prestoClient.submit(prestoRequest);
		// Only the id and next URI are kept; any columns or rows in this first response are not
		// passed on.
		return new QueryId(response.getId(), response.getNextUri());
	}

	/**
	 * 用户手动取消
	 *
	 * @param config  config
	 * @param queryId queryId
	 */
	@Override
	public boolean cancelQuery(EngineConfig config, QueryId queryId) {
		// 只有支持取消的查询才设置取消标记
		if (queryId instanceof SupportCancelQueryId) {
			SupportCancelQueryId supportCancelQueryId = (SupportCancelQueryId) queryId;
			return supportCancelQueryId.getCancelHandler().setCancel(queryId);
		} else {
			return true;
		}
	}

	/**
	 * 同步查询 QueryData数据
	 *
	 * @param config       EngineConfig
	 * @param queryId      QueryId
	 * @param maxQueryTime 获取Row允许的最大时间
	 * @return QueryData
	 */
	@Override
	public QueryData queryData(EngineConfig config, QueryId queryId, Long maxQueryTime) {
		if (null == config || null == queryId) {
			LOG.error("param error.config or queryId is null");
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// Null, zero, negative or over-limit values fall back to MAX_QUERY_TIME. The value is
		// compared with elapsed milliseconds from System.currentTimeMillis.
		if (null == maxQueryTime || maxQueryTime <= 0 || maxQueryTime > GlobalConstants.MAX_QUERY_TIME) {
			maxQueryTime = GlobalConstants.MAX_QUERY_TIME;
		}
		long begin = System.currentTimeMillis();
		URI uri = queryId.getFirstUri();
		List<List<Object>> data = Lists.newArrayList();
		List<BasicColumn> columns = Lists.newArrayList();
		final PrestoClient prestoClient = getClient(config);
		SupportCancelQueryId.CancelHandler cancelHandler = null;
		if (queryId instanceof SupportCancelQueryId) {
			cancelHandler = ((SupportCancelQueryId) queryId).getCancelHandler();
		}
		while (true) {
			// The flag is checked before each poll, and the cancel request targets the URI about
			// to be polled.
			if (null != cancelHandler && cancelHandler.isSetCancel(queryId)) {
				LOG.error("query has been cancel.queryId:{}", queryId.getValue());
				prestoClient.cancel(prestoClient.getCancelRequest(uri));
				// 识别为已取消查询, 抛出已取消异常
				throw new EngineException(QueryErrorCode.QUERY_HAS_BEEN_CANCEL);
			}
			final PrestoResponse response = prestoClient.submit(prestoClient.getRequest(uri));
			if (null == response) {
				// 没有响应时结束拉取
				break;
			}
			if (null != response.getError()) {
				LOG.error("query error.queryId:{}, errorMsg:{}", queryId.getValue(), response.getError().getMessage());
				throw new EngineException(QueryErrorCode.QUERY_ERROR, response.getError().getMessage());
			}
			// Columns come from the latest response that carries them, while rows from every page
			// are appended in order.
			if (null != response.getColumns()) {
				columns = response.getColumns();
			}
			if (null != response.getData()) {
				data.addAll(response.getData());
			}
			// 查询结束时下一个Uri是空,直接返回
			if (null == response.getNextUri()) {
				break;
			}
			// 查询超时
			if (System.currentTimeMillis() - begin >= maxQueryTime) {
				prestoClient.cancel(prestoClient.getCancelRequest(response.getNextUri()));
				LOG.error("query has been timeout.queryId:{}, maxQueryTime:{}", queryId.getValue(), maxQueryTime);
				throw new EngineException(QueryErrorCode.QUERY_TIME_OUT_ERROR);
			}
			uri = response.getNextUri();
		}
		if (!columns.isEmpty()) {
			for (BasicColumn column : columns) {
				// Each raw column type string is replaced by its PrestoType normalized form.
				PrestoType prestoType = PrestoType.getInstance(column.getType());
				column.setType(prestoType.getType());
			}
		}
		return new QueryData(data, columns);
	}

	/**
	 * 获取ResultSet
	 *
	 * @param config  EngineConfig
	 * @param queryId QueryId
	 * @return ResultSet
	 */
	@Override
	public ResultSet query(EngineConfig config, QueryId queryId) {
		if (null == config || null == queryId) {
			LOG.error("param error.config or queryId is null");
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// No rows are fetched here; the result set pages through the query with the same cached
		// client.
		return new PrestoResultSet(getClient(config), queryId);
	}

	@Override
	public EngineTypeEnum engineType() {
		return EngineTypeEnum.PRESTO;
	}

	private PrestoClient getClient(EngineConfig config) {
		return PrestoCacheAdaptor.getInstance().getCache(config);
	}

}
