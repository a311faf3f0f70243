package com.rallavex.bcs.db.engine.trino.model;

import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.QueryErrorCode;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.ResultSet;
import com.rallavex.bcs.db.engine.model.query.ResultSetMetaData;
import com.rallavex.bcs.db.engine.model.query.SupportCancelQueryId;

import java.net.URI;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Pages through a query by following nextUri: each page replaces cacheData, and rows are read with
 * hasNext then getObject.
 */
public class PrestoResultSet implements ResultSet {

    private final PrestoClient prestoClient;

    private SupportCancelQueryId.CancelHandler cancelHandler;

    private PrestoResultSetMetaData metaData;

    /**
     * 当前查询结果的下标，0表示为初始值，有效值从1开始
     */
    private int current;

    private List<List<Object>> cacheData;

    private URI currentUri;

    private final QueryId queryId;

    public PrestoResultSet(PrestoClient prestoClient, QueryId queryId) {
        this.prestoClient = prestoClient;
        currentUri = queryId.getFirstUri();
        if (queryId instanceof SupportCancelQueryId) {
            this.cancelHandler = ((SupportCancelQueryId) queryId).getCancelHandler();
        }
        this.queryId = queryId;
    }

    @Override
    public ResultSetMetaData getMetaData() {
        return metaData;
    }

    @Override
    public boolean hasNext() {
        // Pages are fetched while the current one is empty, null or read to its end and a nextUri
        // remains; a queued page or one with no rows is passed over.
        while ((CollectionUtils.isEmpty(cacheData) || cacheData.size() <= current) && null != currentUri) {
            doQuery();
        }

        if (CollectionUtils.isEmpty(cacheData) || cacheData.size() <= current) {
            return false;
        }

        // getObject reads row current - 1, the row just confirmed.
        current += 1;

        return true;
    }

    @Override
    public Object getObject(int columnIndex) {
        List<Object> list = cacheData.get(current - 1);
        return list.get(columnIndex);
    }

    /**
     * Does nothing once nextUri is null. Fetches the page at currentUri and moves on to its nextUri;
     * the page's rows replace cacheData, and its columns, when it has any, the metadata.
     */
    private synchronized void doQuery() {
        if (null == currentUri) {
            return;
        }
        // A pending cancel sends DELETE to the current URI before throwing, so the server side
        // stops too.
        if (null != cancelHandler && cancelHandler.isSetCancel(queryId)) {
            prestoClient.cancel(prestoClient.getCancelRequest(currentUri));
            throw new EngineException(QueryErrorCode.QUERY_HAS_BEEN_CANCEL);
        }
        PrestoRequest request = prestoClient.getRequest(currentUri);
        PrestoResponse response = prestoClient.submit(request);
        if (null == response) {
            currentUri = null;
            return;
        }

        if (CollectionUtils.isNotEmpty(response.getColumns())) {
            metaData = new PrestoResultSetMetaData(response.getColumns());
        }
        cacheData = response.getData();
        currentUri = response.getNextUri();

        // Reset so the next hasNext call confirms row index 0 of the new page.
        current = 0;
    }

}
