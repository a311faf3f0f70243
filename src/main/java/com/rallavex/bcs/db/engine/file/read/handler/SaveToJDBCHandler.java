/*
 * Turns each parsed file row into one set of parameters on a caller-supplied PreparedStatement and
 * queues it with addBatch. The untyped onRead binds every field as a string, while the typed one
 * first converts each field by its column type name. Both share the batch counter: once 1000 rows
 * are queued the batch runs and is cleared, and onComplete runs whatever is left, so it must be
 * called after the last row. The statement is neither committed nor closed here, and SQL errors
 * surface as EngineException with CONNECTION_REFUSED.
 */
package com.rallavex.bcs.db.engine.file.read.handler;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.file.FileReadHandler;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.postgresql.util.PGobject;

/**
 * 写入至JDBC
 */
public class SaveToJDBCHandler implements FileReadHandler {

    private final PreparedStatement statement;

    /**
     * Rows queued since the last executeBatch; it is reset to 0 whenever a batch runs.
     */
    private int batch = 0;

    private static final int MAX_BATCH = 1000;

    private final int columnSize;

    public SaveToJDBCHandler(PreparedStatement statement, int columnSize) {
        this.statement = statement;
        this.columnSize = columnSize;
    }

    @Override
    public void onRead(String[] data) {
        try {
            // JDBC parameter indices start at 1, so field i-1 goes to parameter i; an empty string
            // is bound as-is, not as NULL, and fields past columnSize are ignored.
            for (int i = 1; i <= this.columnSize; i++) {
                if (i <= data.length) {
                    statement.setString(i, data[i - 1]);
                } else {
                    statement.setString(i, null);
                }
            }

            statement.addBatch();
            batch++;
            // Example: with 2,500 rows the batch runs here at the 1,000th and 2,000th row, and the
            // last 500 wait for onComplete.
            if (batch >= MAX_BATCH) {
                statement.executeBatch();
                statement.clearBatch();
                batch = 0;
            }
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.CONNECTION_REFUSED, e);
        }
    }

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void onRead(String[] lineData, List<String> typeList) {
        try {
            // Like the untyped overload, columns missing from a short row are bound as null.
            for (int i = 1; i <= this.columnSize; i++) {
                // typeList is read by column position and must hold at least columnSize entries,
                // or get throws IndexOutOfBoundsException.
                String type = typeList.get(i - 1);
                String data = i <= lineData.length ? lineData[i - 1] : null;
                switch (type) {
                    case "INT":
                    case "BIGINT":
                        // Each typed branch binds an empty or missing field as SQL NULL and
                        // continues with the next column.
                        if (StringUtils.isEmpty(data)) {
                            statement.setNull(i, Types.BIGINT);
                            continue;
                        }
                        // A non-numeric value throws NumberFormatException, which is not caught
                        // here and stops the row before addBatch.
                        statement.setLong(i, Long.parseLong(data));
                        break;
                    case "DOUBLE":
                    case "FLOAT8":
                        if (StringUtils.isEmpty(data)) {
                            statement.setNull(i, Types.DOUBLE);
                            continue;
                        }
                        statement.setDouble(i, Double.parseDouble(data));
                        break;
                    case "DECIMAL":
                        if (StringUtils.isEmpty(data)) {
                            statement.setNull(i, Types.DOUBLE);
                            continue;
                        }
                        statement.setBigDecimal(i, new BigDecimal(data));
                        break;
                    case "BOOL":
                    case "BOOLEAN":
                        if (StringUtils.isEmpty(data)) {
                            statement.setNull(i, Types.BOOLEAN);
                            continue;
                        }
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // "1" or "yes" are stored as false.
                        statement.setBoolean(i, Boolean.parseBoolean(data));
                        break;
                    case "DATE":
                        if (StringUtils.isEmpty(data)) {
                            statement.setNull(i, Types.DATE);
                            continue;
                        }
                        // Date.valueOf needs the yyyy-mm-dd form and throws
                        // IllegalArgumentException otherwise.
                        Date date = Date.valueOf(data);
                        statement.setDate(i, date);
                        break;
                    case "TIMESTAMP":
                    case "DATE_TIME":
                        if (StringUtils.isEmpty(data)) {
                            statement.setNull(i, Types.TIMESTAMP);
                            continue;
                        }
                        // Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss with optional fractional
                        // seconds, and throws IllegalArgumentException otherwise.
                        Timestamp timestamp = Timestamp.valueOf(data);
                        statement.setTimestamp(i, timestamp);
                        break;
                    case "jsonb":
                    case "JSONB":
                    case "JSON":
                        if (StringUtils.isEmpty(data)) {
                            statement.setNull(i, Types.OTHER);
                            continue;
                        }

                        // The text is wrapped in a PostgreSQL object typed jsonb so the driver
                        // sends it as JSON rather than as a varchar; all three type names take
                        // this path.
                        PGobject pGobject = new PGobject();
                        pGobject.setType("jsonb");
                        pGobject.setValue(data);
                        statement.setObject(i, pGobject);
                        break;
                    default:
                        // Unlike the untyped overload, an unknown type turns an empty string into
                        // NULL.
                        if (StringUtils.isEmpty(data)) {
                            statement.setNull(i, Types.VARCHAR);
                            continue;
                        }
                        statement.setString(i, data);
                        break;
                }
            }

            statement.addBatch();
            batch++;
            if (batch >= MAX_BATCH) {
                statement.executeBatch();
                statement.clearBatch();
                batch = 0;
            }
        } catch (SQLException e) {
            throw new EngineException(EngineErrorCode.CONNECTION_REFUSED, e);
        }
    }


    @Override
    public void onComplete() {
        // Runs only the rows left below the 1,000 threshold; with none pending, nothing is sent.
        if (batch != 0) {
            try {
                statement.executeBatch();
                statement.clearBatch();
            } catch (SQLException e) {
                throw new EngineException(EngineErrorCode.CONNECTION_REFUSED, e);
            }
            batch = 0;
        }
    }
}
