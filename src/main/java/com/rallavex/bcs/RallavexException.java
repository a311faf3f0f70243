/*
 * Unchecked exception that carries a string error code and a message resolved from that code
 * through MessageUtil. The message uses the thread's current locale at construction, so its
 * language is fixed when the exception is built. Codes come as plain strings or from a
 * RallavexErrorCode, optionally with a cause, and the args fill placeholders in the resolved
 * message.
 */
package com.rallavex.bcs;

import com.rallavex.bcs.errorcode.RallavexErrorCode;
import com.rallavex.bcs.util.MessageUtil;

import org.springframework.context.i18n.LocaleContextHolder;

public class RallavexException extends RuntimeException {

    private String errorCode;
    private String errorMsg;

    private Object[] args;

    private RallavexException() {
    }

    /**
     * Copies the code and the already-resolved text without resolving again; args stay null.
     */
    public RallavexException(RallavexException ae) {
        super(ae.getMessage());
        this.errorCode = ae.getErrorCode();
        this.errorMsg = ae.getMessage();
    }

    public RallavexException(String errorCode, Object... args) {
        super(errorCode);
        this.errorCode = errorCode;
        this.args = args;
        setMessage();
    }

    public RallavexException(RallavexErrorCode errorCode, Object... args) {
        super(errorCode.getCode());
        this.errorCode = errorCode.getCode();
        this.args = args;
        setMessage();
    }

    public RallavexException(RallavexErrorCode errorCode, Throwable cause, Object... args) {
        super(errorCode.getCode(), cause);
        this.errorCode = errorCode.getCode();
        this.args = args;
        setMessage();
    }

    public RallavexException(RallavexErrorCode errorCode, Throwable cause, boolean enableSuppression,
                             boolean writableStackTrace, Object... args) {
        super(errorCode.getCode(), cause, enableSuppression, writableStackTrace);
        this.errorCode = errorCode.getCode();
        this.args = args;
        setMessage();
    }

    /**
     * Overriding this makes toString and getLocalizedMessage show the resolved text, while the
     * superclass detail field holds only the code.
     */
    @Override
    public String getMessage() {
        return errorMsg;
    }

    private void setMessage() {
        // If the code has no entry and MessageUtil does not fall back to the code, this throws
        // from inside the constructor.
        this.errorMsg = MessageUtil.getMessage(errorCode, LocaleContextHolder.getLocale(), args);
    }

    public String getErrorCode() {
        return errorCode;
    }

}
