/*
 * Query error codes; getCode returns the constant name. QUERY_ERROR is what JDBCResultSet throws
 * when a cursor move or column read fails.
 */
package com.rallavex.bcs.db.engine.exception;

public enum QueryErrorCode implements ErrorCode {
    QUERY_ERROR,
    QUERY_HAS_BEEN_CANCEL,
    QUERY_RETRY_ERROR,
    QUERY_TIME_OUT_ERROR,
    PRESTO_HTTP_RESPONSE_CODE_ERROR,
    PRESTO_HTTP_RESPONSE_NULL_ERROR,
    PRESTO_HTTP_NEW_CALL_ERROR;

    @Override
    public String getCode() {
        return name();
    }
}
