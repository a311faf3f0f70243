/*
 * Wraps a Runnable or Callable so it runs with the given trace id under the MDC key traceId,
 * letting log lines on a worker thread carry the submitter's id. Each instance serves one of run
 * or call, matching the constructor used.
 */
package com.rallavex.bcs.util;

import java.util.concurrent.Callable;

import org.slf4j.MDC;

public class PutTraceIdTask implements Runnable, Callable {

    private Runnable runnable;
    private String traceId;

    private Callable callable;

    public PutTraceIdTask(Runnable runnable, String traceId) {
        this.runnable = runnable;
        this.traceId = traceId;
    }

    public PutTraceIdTask(Callable callable, String traceId) {
        this.traceId = traceId;
        this.callable = callable;
    }

    @Override
    public void run() {
        // The MDC entry is removed after the run, so it does not stay on the reused thread.
        MDC.put("traceId", traceId);
        try {
            runnable.run();
        } finally {
            // Removes the key rather than restoring any earlier value the thread held.
            MDC.remove("traceId");
        }
    }

    @Override
    public Object call() throws Exception {
        MDC.put("traceId", traceId);
        try {
            return callable.call();
        } finally {
            MDC.remove("traceId");
        }
    }
}
