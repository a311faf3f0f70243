/*
 * Runs one statement for the VDS service and follows the server's next URIs until the chain ends.
 * It discards the results and reports only success or failure. Any error in any response is logged
 * as JSON and raised as INTERNAL_ERROR; otherwise it returns true.
 */
package com.rallavex.bcs.db.engine.trino;

import com.alibaba.fastjson.JSON;
import com.rallavex.bcs.db.engine.VDSService;
import com.rallavex.bcs.db.engine.adaptor.VDSAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.trino.model.PrestoClient;
import com.rallavex.bcs.db.engine.trino.model.PrestoResponse;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrestoVDSAdaptor implements VDSAdaptor {

	private static final Logger log = LoggerFactory.getLogger(PrestoVDSAdaptor.class);

	@Override
	public boolean submit(EngineConfig config, VDSService.VDSSubmitRequest request) {
		if (null == config || null == request) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		final PrestoClient prestoClient = getClient(config);
		final PrestoResponse prestoResponse = prestoClient.submit(prestoClient.getRequest(config.getUser(), config.getPassword(), request.getSql()));
		// An error in the first response fails before any polling starts.
		if (null != prestoResponse.getError()) {
			log.error("submit error:" + JSON.toJSONString(prestoResponse.getError()));
			throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
		}
		if (null == prestoResponse.getNextUri()) {
			return Boolean.TRUE;
		}
		URI uri = prestoResponse.getNextUri();
		// 继续拉取后续报文，直到没有下一个Uri
		while (true) {
			final PrestoResponse ddlResponse = prestoClient.submit(prestoClient.getRequest(uri));
			// An error on any later page fails the whole call, while a null response ends polling
			// as a success.
			if (null != ddlResponse && null != ddlResponse.getError()) {
				log.error("submit error:" + JSON.toJSONString(ddlResponse.getError()));
				throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
			}
			if (null == ddlResponse || null == ddlResponse.getNextUri()) {
				break;
			}
			uri = ddlResponse.getNextUri();
		}
		return Boolean.TRUE;
	}

	@Override
	public EngineTypeEnum engineType() {
		return EngineTypeEnum.PRESTO;
	}

	private PrestoClient getClient(EngineConfig config) {
		return PrestoCacheAdaptor.getInstance().getCache(config);
	}
}
