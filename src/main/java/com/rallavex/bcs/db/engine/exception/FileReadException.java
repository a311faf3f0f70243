/*
 * EngineException subtype for file reading. Each constructor passes straight to the matching
 * EngineException constructor, so the message and code rules are identical.
 */
package com.rallavex.bcs.db.engine.exception;

public class FileReadException extends EngineException {
    public FileReadException(ErrorCode errorCode) {
        super(errorCode);
    }

    public FileReadException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public FileReadException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
