/*
 * Unchecked exception that carries an ErrorCode. The superclass message is always the code string,
 * while getMessage returns the separate message field.
 */
package com.rallavex.bcs.db.engine.exception;

public class EngineException extends RuntimeException {
    /**
     * Equals the code except with the (code, message) constructor. For example, new
     * EngineException(QUERY_ERROR) gives a getMessage() of QUERY_ERROR.
     */
    private final String message;
    private final ErrorCode errorCode;

    public EngineException(ErrorCode errorCode) {
        super(errorCode.getCode());
        this.message = errorCode.getCode();
        this.errorCode = errorCode;
    }

    public EngineException(ErrorCode errorCode, String message) {
        super(errorCode.getCode());
        this.message = message;
        this.errorCode = errorCode;
    }

    public EngineException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode.getCode(), throwable);
        this.message = errorCode.getCode();
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
