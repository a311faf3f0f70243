/*
 * Exposes an ODPS table schema as ResultSetMetaData. The count is the size of the schema's column
 * list, and names and type names are read by list position.
 */
package com.rallavex.bcs.db.engine.direct.model;

import com.aliyun.odps.Column;
import com.aliyun.odps.TableSchema;
import com.rallavex.bcs.db.engine.model.query.ResultSetMetaData;

public class MCResultSetMetaData implements ResultSetMetaData {
    private final TableSchema tableSchema;

    public MCResultSetMetaData(TableSchema tableSchema) {
        this.tableSchema = tableSchema;
    }

    @Override
    public int getColumnCount() {
        return tableSchema.getColumns().size();
    }

    @Override
    public String getColumnTypeName(int index) {
        // The index is a direct list position, so 0 selects the first column, and an index equal
        // to the count throws IndexOutOfBoundsException.
        Column column = tableSchema.getColumns().get(index);
        return column.getTypeInfo().getTypeName();
    }

    @Override
    public String getColumnName(int index) {
        Column column = tableSchema.getColumns().get(index);
        return column.getName();
    }
}
