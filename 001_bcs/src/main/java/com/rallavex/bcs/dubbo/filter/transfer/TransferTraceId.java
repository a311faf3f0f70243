package com.rallavex.bcs.dubbo.filter.transfer;

import org.apache.dubbo.rpc.RpcContext;
import org.slf4j.MDC;

/**
 * Carries the MDC traceId, the one PutTraceIdTask sets, from caller to provider.
 */
public class TransferTraceId implements TransferData {

    private static final String TRACE_ID = "traceId";

    @Override
    public void provideData(RpcContext rpcContext) {
        String traceId = MDC.get(TRACE_ID);
        if (traceId != null) {
            rpcContext.setAttachment(TRACE_ID, traceId);
        }
    }

    @Override
    public void consumeData(RpcContext rpcContext) {
        String traceId = rpcContext.getAttachment(TRACE_ID);
        if (traceId != null) {
            MDC.put(TRACE_ID, traceId);
        }
    }
}
