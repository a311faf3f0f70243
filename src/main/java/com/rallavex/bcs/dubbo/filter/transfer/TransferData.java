/*
 * Hooks for passing one value: caller side writes, provider side reads.
 */
package com.rallavex.bcs.dubbo.filter.transfer;

import org.apache.dubbo.rpc.RpcContext;

/**
 * 数据传输
 */
public interface TransferData {
    void provideData(RpcContext rpcContext);

    void consumeData(RpcContext rpcContext);
}
