/*
 * Wraps one built OkHttp request so PrestoClient methods can pass it between calls.
 */
package com.rallavex.bcs.db.engine.trino.model;

import okhttp3.Request;

public class PrestoRequest {

    private final Request request;

    public PrestoRequest(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
