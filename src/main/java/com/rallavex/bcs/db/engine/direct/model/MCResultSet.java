/*
 * Engine ResultSet over an ODPS SQL task instance. The constructor loads the result records and
 * schema into memory, and hasNext and getObject then walk that list with an index. Client failures
 * become RuntimeException.
 */
package com.rallavex.bcs.db.engine.direct.model;

import com.aliyun.odps.Instance;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.TableSchema;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.task.SQLTask;
import com.rallavex.bcs.db.engine.model.query.ResultSet;
import com.rallavex.bcs.db.engine.model.query.ResultSetMetaData;

import java.util.List;

public class MCResultSet implements ResultSet {
    /**
     * One past the index of the current record; it is 0 before the first hasNext call.
     */
    private int current;
    private final List<Record> records;
    private final MCResultSetMetaData metaData;

    public MCResultSet(Instance instance) {
        try {
            this.records = SQLTask.getResult(instance);
            this.current = 0;
            TableSchema tableSchema = SQLTask.getResultSchema(instance);
            this.metaData = new MCResultSetMetaData(tableSchema);
        } catch (OdpsException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public ResultSetMetaData getMetaData() {
        return metaData;
    }

    @Override
    public boolean hasNext() {
        // With 2 records, calls return true, true, false and leave current at 1, 2, 3, because it
        // grows even when the result is false.
        boolean hasNext = current < records.size();
        current++;
        return hasNext;
    }

    @Override
    public Object getObject(int columnIndex) {
        Record record = records.get(current - 1);
        return record.get(columnIndex);
    }
}
