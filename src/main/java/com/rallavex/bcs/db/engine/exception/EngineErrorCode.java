/*
 * Engine-level error codes whose code string is the constant's own name. For example,
 * CONNECTION_REFUSED reports CONNECTION_REFUSED, so renaming a constant changes the code callers
 * see.
 */
package com.rallavex.bcs.db.engine.exception;

public enum EngineErrorCode implements ErrorCode {
    /**
     * 非法参数异常
     */
    ILLEGAL_ARGUMENT,


    /**
     * 连接引擎时异常
     */
    CONNECTION_REFUSED,

    /**
     * 获取落数据表元信息异常
     */
    GET_TABLE_META_ERROR,
    GET_TABLE_LIST_ERROR,
    GET_SCHEMA_LIST_ERROR,

    SEARCH_METADATA_ERROR,

    /**
     * 内部异常错误
     */
    INTERNAL_ERROR, ENGINE_ERROR, ENGINE_NON_RESPONSE_ERROR;

    @Override
    public String getCode() {
        return name();
    }
}
