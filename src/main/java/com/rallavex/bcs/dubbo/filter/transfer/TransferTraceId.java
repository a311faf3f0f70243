package com.rallavex.bcs.dubbo.filter.transfer;

import org.apache.dubbo.rpc.RpcContext;
import org.slf4j.MDC;

/**
 * Carries the MDC traceId, the one PutTraceIdTask sets, from caller to provider.
 */
public class TransferTraceId implements TransferData {

    /**
     * One key serves both the MDC entry and the RPC attachment.
     */
    private static final String TRACE_ID = "traceId";

    @Override
    public void provideData(RpcContext rpcContext) {
        // A null removes the attachment that an earlier call from this thread left.
        rpcContext.setAttachment(TRACE_ID, MDC.get(TRACE_ID));
    }

    @Override
    public void consumeData(RpcContext rpcContext) {
        String traceId = rpcContext.getAttachment(TRACE_ID);
        // The provider's worker threads are reused, so a call that carries none leaves none.
        if (traceId != null) {
            MDC.put(TRACE_ID, traceId);
        } else {
            MDC.remove(TRACE_ID);
        }
    }
}
