package com.rallavex.bcs.web;

/**
 * JSON body of a web response: a code, a message and the data.
 */
public class WebJsonResult {

    private final String code;

    private final String message;

    private final Object data;

    private WebJsonResult(String code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static WebJsonResult error(String code, String message) {
        return new WebJsonResult(code, message, null);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
