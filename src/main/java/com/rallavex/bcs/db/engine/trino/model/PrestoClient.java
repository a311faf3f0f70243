/*
 * Builds and sends the HTTP requests that drive a Presto/Trino query over one shared OkHttpClient.
 * It covers a POST of SQL text to the statement endpoint, GETs of follow-up URIs and DELETEs for
 * cancellation, each wrapped in a PrestoRequest. submit runs a request and retries while the
 * server answers 503, up to three more tries 100 ms apart. It parses a 200 body as JSON into a
 * PrestoResponse. Other status codes, I/O failures and a missing body all become EngineExceptions.
 * The base URI and the SSL flag are fixed at construction, and credentials go out only when SSL is
 * on.
 */
package com.rallavex.bcs.db.engine.trino.model;

import com.alibaba.fastjson.JSON;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.QueryErrorCode;

import io.trino.jdbc.$internal.okhttp3.Credentials;

import java.io.IOException;
import java.net.URI;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrestoClient {

    private final static String PRESTO_USER_HEAD = "X-Presto-User";

    private final static String TRINO_USER_HEAD = "X-Trino-User";

    private final static String PRESTO_QUERY_METHOD = "/v1/statement";

    /**
     * presto 重试最大次数
     */
    private final static int MAX_RETRY_TIME = 3;

    Logger LOG = LoggerFactory.getLogger(PrestoClient.class);


    /**
     * Shared by every call this client makes; submit, retry and cancel each run a synchronous
     * execute on it.
     */
    private final OkHttpClient okHttpClient;

    /**
     * Base address used only for the initial statement POST; follow-up and cancel requests take
     * their own absolute URIs.
     */
    private final URI uri;

    private final boolean useSSL;

    public PrestoClient(OkHttpClient okHttpClient, URI uri, boolean useSSL) {
        this.okHttpClient = okHttpClient;
        this.uri = uri;
        this.useSSL = useSSL;
    }

    /**
     * PrestoResultSet calls this for each page's nextUri and passes the request to submit. A URI
     * that HttpUrl.get cannot turn into a URL (a null result) fails with ILLEGAL_ARGUMENT instead
     * of building a request.
     */
    public PrestoRequest getRequest(URI uri) {
        HttpUrl url = HttpUrl.get(uri);
        if (null == url) {
            LOG.error("param error.url is null.uri:{}", uri);
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return new PrestoRequest(new Request.Builder().url(url).get().build());
    }


    public PrestoRequest getRequest(String userId, String password, String sql) {
        // requireNonNull turns an unusable base URI into a NullPointerException here, not an
        // EngineException.
        HttpUrl url = Objects.requireNonNull(HttpUrl.get(uri))
                .newBuilder()
                .encodedPath(PRESTO_QUERY_METHOD)
                .build();

        Request.Builder builder = new Request.Builder()
                //兼容原来的 "X-Presto-User" 头部
                .addHeader(PRESTO_USER_HEAD, userId)
                // Trino 要求使用 X-Trino-User
                .addHeader(TRINO_USER_HEAD, userId)
                .url(url);
        // Basic credentials are added only when both conditions hold; without SSL, or with a blank
        // password, the request carries only the user headers.
        if (StringUtils.isNotBlank(password) && useSSL) {
            String credential = Credentials.basic(userId, password);
            builder.addHeader("Authorization", credential);
        }
        builder.post(RequestBody.create(MediaType.parse("media-type"), sql));
        return new PrestoRequest(builder.build());
    }

    /**
     * Builds the DELETE that PrestoResultSet sends to the current page URI when its cancel handler
     * reports the query as cancelled.
     */
    public PrestoRequest getCancelRequest(URI uri) {
        HttpUrl url = HttpUrl.get(uri);
        if (null == url) {
            LOG.error("param error.url is null.uri:{}", uri);
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        Request request = new Request.Builder().url(url).delete().build();
        return new PrestoRequest(request);
    }

    /**
     * Only an IOException becomes an error here; the response status is not inspected, and the
     * body is closed in finally.
     */
    public void cancel(PrestoRequest request) {
        Response response = null;
        try {
            response = okHttpClient.newCall(request.getRequest()).execute();
        } catch (IOException e) {
            LOG.error("http error.begin new call error.msg:", e);
            throw new EngineException(QueryErrorCode.PRESTO_HTTP_NEW_CALL_ERROR, e);
        } finally {
            if (null != response && null != response.body()) {
                response.body().close();
            }
        }
    }

    /**
     * Worst case is four calls: one 503, then three 503s in retry. retry then returns null, and
     * the null check below throws PRESTO_HTTP_RESPONSE_NULL_ERROR.
     */
    public PrestoResponse submit(PrestoRequest request) {
        Response response = null;
        try {
            response = okHttpClient.newCall(request.getRequest()).execute();

            // A 503 response is closed before the retries; the finally block closes the last one.
            if (response.code() == 503) {
                response.close();
                response = retry(request.getRequest());
            } else if (response.code() != 200) {
                LOG.error("http response error.code is not 200 or 503.code:{}", response.code());
                throw new EngineException(QueryErrorCode.PRESTO_HTTP_RESPONSE_CODE_ERROR, "response code=" + response.code() + " error");
            }

            if (null == response || null == response.body()) {
                LOG.error("http response error.response or body is null.");
                throw new EngineException(QueryErrorCode.PRESTO_HTTP_RESPONSE_NULL_ERROR);
            }
            // Reads the whole body into a string before parsing; an IOException while reading
            // falls into the same catch as a failed call.
            return JSON.parseObject(response.body().string(), PrestoResponse.class);

        } catch (IOException e) {
            LOG.error("http error.begin new call error.msg:", e);
            throw new EngineException(QueryErrorCode.PRESTO_HTTP_NEW_CALL_ERROR, e);
        } finally {
            if (null != response && null != response.body()) {
                response.body().close();
            }
        }
    }

    /**
     * Each try sleeps 100 ms before calling, so three tries wait about 300 ms in all. Any status
     * other than 200 or 503 throws at once, and every non-200 response is closed before the next
     * try.
     */
    private Response retry(Request request) {
        for (int num = 0; num < MAX_RETRY_TIME; num++) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                LOG.error("retry error.Thread sleep error,msg:", e);
                throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e.getMessage());
            }

            Response response;
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                throw new EngineException(QueryErrorCode.PRESTO_HTTP_NEW_CALL_ERROR, e);
            }
            // the successful response stays open so the caller can read its body
            if (response.code() == 200) {
                return response;
            }
            response.close();
            if (response.code() != 503) {
                LOG.error("http response error.code is not 200 or 503.code:{}", response.code());
                throw new EngineException(QueryErrorCode.PRESTO_HTTP_RESPONSE_CODE_ERROR);
            }
        }

        LOG.error("http error.retry time is bigger than MAX_RETRY_TIME.");
        return null;
    }

    public boolean isUseSSL() {
        return useSSL;
    }
}
