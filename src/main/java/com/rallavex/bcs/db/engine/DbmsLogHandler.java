/*
 * Customises the Forest HTTP client's default log text: requests log the request line, with
 * headers and body only when a body exists, and responses collapse to either a network-error line
 * or a one-line status summary.
 */
package com.rallavex.bcs.db.engine;

import com.dtflys.forest.http.ForestResponse;
import com.dtflys.forest.logging.DefaultLogHandler;
import com.dtflys.forest.logging.RequestLogMessage;
import com.dtflys.forest.logging.ResponseLogMessage;

import java.util.Objects;

public class DbmsLogHandler extends DefaultLogHandler {

    @Override
    protected String requestLoggingContent(RequestLogMessage requestLogMessage) {
        StringBuilder logBuffer = new StringBuilder();
        logBuffer.append("Request: \n\t");

        // 添加type changed的历史
        logBuffer.append(requestTypeChangeHistory(requestLogMessage));
        // 添加request line
        logBuffer.append(requestLogMessage.getRequestLine());

        String headers = requestLoggingHeaders(requestLogMessage);
        String body = requestLoggingBody(requestLogMessage);
        // Headers are printed only together with a non-empty body, so a request without a body
        // logs just the type-change history and the request line.
        if (body != null && !body.isEmpty()) {
            logBuffer.append("\n\tHeaders\t");
            logBuffer.append(headers);
            logBuffer.append("\n\tBody\t");
            logBuffer.append(body);
        }
        return logBuffer.toString();
    }

    @Override
    protected String responseLoggingContent(ResponseLogMessage responseLogMessage) {
        ForestResponse<?> response = responseLogMessage.getResponse();
        // A transport exception wins over any status: the log shows its message instead of status
        // and timing.
        if (Objects.nonNull(response) && Objects.nonNull(response.getException())){
            return "[NetworkError]: " + response.getException().getMessage();
        }
        //否则返回原来的
        int status = responseLogMessage.getStatus();
        long time = responseLogMessage.getTime();
        // A negative status without an exception is reported as an unknown network error; status
        // 200 with time 35 yields "Response: status: 200, interval: 35ms".
        if (status >= 0) {
            return "Response: status: " + status + ", interval: " + time + "ms";
        } else {
            return "[NetworkError]: UNKNOWN ERROR";
        }
    }
}
