/*
 * Contract for the error enums: a string code that EngineException uses as its message.
 */
package com.rallavex.bcs.db.engine.exception;

public interface ErrorCode {
    /**
     * 获取错误码
     */
    String getCode();
}
