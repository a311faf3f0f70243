package com.rallavex.bcs.web;

/**
 * JSON body of a web error response: a code and a message.
 */
public class WebJsonResult {

    /**
     * Both fields are final and are read through the getters when the result is serialized to
     * JSON.
     */
    private final String code;

    private final String message;

    /**
     * Private, so instances come only from error.
     */
    private WebJsonResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static WebJsonResult error(String code, String message) {
        return new WebJsonResult(code, message);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
