/*
 * Adapts a JDBC result set to the engine's ResultSet interface by forwarding cursor moves and
 * column reads. Metadata is fetched once in the constructor and wrapped, so getMetaData returns
 * the same object on every call.
 */
package com.rallavex.bcs.db.engine.direct.model;

import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.QueryErrorCode;
import com.rallavex.bcs.db.engine.model.query.ResultSet;

import java.sql.SQLException;

public class JDBCResultSet implements ResultSet {
    private final java.sql.ResultSet resultSet;
    private final JDBCResultSetMetaData jdbcResultSetMetaData;

    public JDBCResultSet(java.sql.ResultSet resultSet) {
        this.resultSet = resultSet;
        try {
            java.sql.ResultSetMetaData metadata = resultSet.getMetaData();
            this.jdbcResultSetMetaData = new JDBCResultSetMetaData(metadata);
        } catch (SQLException throwables) {
            // A metadata failure surfaces as an unchecked RuntimeException carrying the
            // SQLException, not as the QUERY_ERROR code used by the other methods.
            throw new RuntimeException(throwables);
        }
    }

    @Override
    public com.rallavex.bcs.db.engine.model.query.ResultSetMetaData getMetaData() {
        return jdbcResultSetMetaData;
    }

    @Override
    public boolean hasNext() {
        try {
            // Advances the cursor, so every call moves one row; columns should be read only after
            // it returns true.
            return resultSet.next();
        } catch (SQLException throwables) {
            throw new EngineException(QueryErrorCode.QUERY_ERROR);
        }
    }

    @Override
    public Object getObject(int columnIndex) {
        try {
            // The index is passed unchanged, so it follows JDBC's 1-based column numbering.
            return resultSet.getObject(columnIndex);
        } catch (SQLException throwables) {
            throw new EngineException(QueryErrorCode.QUERY_ERROR);
        }
    }
}
