/*
 * Exposes the column names and types of a Presto response's column list; PrestoResultSet builds
 * one from each page that carries columns. Indexes go straight to List.get, so they are
 * zero-based, and an out-of-range index throws.
 */
package com.rallavex.bcs.db.engine.trino.model;

import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.query.ResultSetMetaData;

import java.util.List;

public class PrestoResultSetMetaData implements ResultSetMetaData {

    private final List<BasicColumn> columnList;

    private final int columnCount;

    public PrestoResultSetMetaData(List<BasicColumn> columnList) {
        this.columnList = columnList;
        // The count is fixed at construction from the list size.
        this.columnCount = columnList.size();
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public String getColumnTypeName(int index) {
        BasicColumn basicColumn = columnList.get(index);
        return basicColumn.getType();
    }

    @Override
    public String getColumnName(int index) {
        BasicColumn basicColumn = columnList.get(index);
        return basicColumn.getName();
    }

}
