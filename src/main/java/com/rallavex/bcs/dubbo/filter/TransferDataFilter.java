/*
 * Dubbo filter, active on both provider and consumer sides, that carries per-thread context across
 * a call. On the calling side each registered TransferData writes its value into the RPC
 * attachments before the call goes out. On the serving side each reads them back into thread state
 * before the service runs. Both sides walk the same list in insertion order.
 */
package com.rallavex.bcs.dubbo.filter;

import com.rallavex.bcs.dubbo.filter.transfer.TransferData;
import com.rallavex.bcs.dubbo.filter.transfer.TransferLocale;
import com.rallavex.bcs.dubbo.filter.transfer.TransferTraceId;

import java.util.ArrayList;
import java.util.List;

import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcContext;
import org.apache.dubbo.rpc.RpcException;

/**
 * transfer data
 */
@Activate(group = {"provider", "consumer"})
public class TransferDataFilter implements Filter {

    // Capacity 2 fits the two defaults; subclasses may append more through addTransferData.
    protected List<TransferData> transferDataList = new ArrayList<>(2);

    {
        transferDataList.add(new TransferTraceId());
        transferDataList.add(new TransferLocale());
    }

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        RpcContext rpcContext = RpcContext.getContext();
        if (rpcContext.isConsumerSide()) {
            // 调用方写入传递数据
            transferDataList.forEach(transferData -> transferData.provideData(rpcContext));
        } else if (rpcContext.isProviderSide()) {
            // 服务方读取传递数据
            transferDataList.forEach(transferData -> transferData.consumeData(rpcContext));
        }
        return invoker.invoke(invocation);
    }

    protected void addTransferData(TransferData transferData) {
        transferDataList.add(transferData);
    }
}
