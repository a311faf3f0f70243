/*
 * Identifies a query by a non-blank ID string, optionally with the URI of its first connection. It
 * also carries a QueryRequest that is attached after construction.
 */
package com.rallavex.bcs.db.engine.model.query;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

public class QueryId {

	/**
	 * 查询ID
	 */
	private final String value;
	/**
	 * 查询连接Uri
	 */
	private final URI firstUri;

	/**
	 * Unlike the final fields, this is set later through setQueryRequest and stays null until
	 * then.
	 */
	private QueryRequest queryRequest;

	public QueryId(String value) {
		// Delegates with a null URI, so the blank-value check still applies.
		this(value, null);
	}

	public QueryId(String value, URI firstUri) {
		if (StringUtils.isBlank(value)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		this.value = value;
		this.firstUri = firstUri;
	}

	public String getValue() {
		return value;
	}

	public URI getFirstUri() {
		return firstUri;
	}

	public QueryRequest getQueryRequest() {
		return queryRequest;
	}

	public void setQueryRequest(QueryRequest queryRequest) {
		this.queryRequest = queryRequest;
	}
}
