/*
 * Exposes JDBC column metadata through the engine's ResultSetMetaData interface. Each call goes to
 * the wrapped java.sql object, and any SQLException becomes an unchecked RuntimeException that
 * keeps it as the cause.
 */
package com.rallavex.bcs.db.engine.direct.model;

import com.rallavex.bcs.db.engine.model.query.ResultSetMetaData;

import java.sql.SQLException;

public class JDBCResultSetMetaData implements ResultSetMetaData {
    private final java.sql.ResultSetMetaData metaData;

    public JDBCResultSetMetaData(java.sql.ResultSetMetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public int getColumnCount() {
        try {
            return metaData.getColumnCount();
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }
    }

    @Override
    public String getColumnTypeName(int index) {
        try {
            return metaData.getColumnTypeName(index);
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }
    }

    @Override
    public String getColumnName(int index) {
        try {
            return metaData.getColumnName(index);
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }
    }
}
