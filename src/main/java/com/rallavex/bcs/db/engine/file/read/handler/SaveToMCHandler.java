/*
 * Uploads parsed rows into an ODPS table through the Table Tunnel. The constructor opens an upload
 * session on the default project for the table named by guid, scoped to partitionSpec when one is
 * given, and opens a record writer on block 0. Each onRead builds one record from the session and
 * writes it, and onComplete closes the writer and commits the session, so it must run once after
 * the last row. Tunnel and I/O failures are logged and rethrown as EngineException with
 * INTERNAL_ERROR, without the original cause attached.
 */
package com.rallavex.bcs.db.engine.file.read.handler;

import com.aliyun.odps.Odps;
import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.data.RecordWriter;
import com.aliyun.odps.tunnel.TableTunnel;
import com.aliyun.odps.tunnel.TunnelException;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.file.FileReadHandler;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.Guid;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据写入Odps
 */
public class SaveToMCHandler implements FileReadHandler {
    private static final Logger log = LoggerFactory.getLogger(SaveToMCHandler.class);
    /**
     * A single writer for block 0, shared by every onRead call; it must be closed before the
     * session is committed.
     */
    private final RecordWriter recordWriter;
    private final TableTunnel.UploadSession uploadSession;

    public SaveToMCHandler(Odps odps, Guid guid,
                           List<BasicColumn> basicColumnList, PartitionSpec partitionSpec) {
        // The column list is only checked for emptiness here.
        if (CollectionUtils.isEmpty(basicColumnList)) {
            log.error("create SaveToMCHandler error, basicColumnList is empty");
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        try {
            if (null != partitionSpec) {
                uploadSession = new TableTunnel(odps).createUploadSession(odps.getDefaultProject(), guid.getTable(), partitionSpec);
            } else {
                uploadSession = new TableTunnel(odps).createUploadSession(odps.getDefaultProject(), guid.getTable());
            }
        } catch (TunnelException e) {
            log.error("create uploadSession error:", e);
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
        try {
            recordWriter = uploadSession.openRecordWriter(0L);
        } catch (TunnelException | IOException e) {
            log.error("create uploadSession error:", e);
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void onRead(String[] data) {
        Record record = uploadSession.newRecord();
        // Fields are set by position as strings, field i into column i.
        for (int i = 0; i < data.length; i++) {
            record.set(i, data[i]);
        }
        try {
            recordWriter.write(record);
        } catch (IOException e) {
            log.error("write record error:", e);
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
    }
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    @Override
    public void onRead(String[] lineData, List<String> typeList) {
        Record record = uploadSession.newRecord();
        // The loop runs over the row's fields, not the type list, so typeList needs at least as
        // many entries as the row; columns past the row's end are left unset.
        for (int i = 0; i < lineData.length; i++) {
            String type = typeList.get(i);
            String data = lineData[i];
            switch (type) {
                case "INT":
                case "BIGINT":
                    // Typed columns store null for an empty or null field.
                    if (StringUtils.isEmpty(data)) {
                        record.set(i, null);
                        continue;
                    }
                    record.set(i, Long.parseLong(data));
                    break;
                case "DOUBLE":
                case "FLOAT8":
                    if (StringUtils.isEmpty(data)) {
                        record.set(i, null);
                        continue;
                    }
                    record.set(i, Double.parseDouble(data));
                    break;
                case "DECIMAL":
                    if (StringUtils.isEmpty(data)) {
                        record.set(i, null);
                        continue;
                    }
                    record.setDecimal(i, new BigDecimal(data));
                    break;
                case "BOOL":
                case "BOOLEAN":
                    if (StringUtils.isEmpty(data)) {
                        record.set(i, null);
                        continue;
                    }
                    record.set(i, Boolean.parseBoolean(data));
                    break;
                case "DATE":
                    if (StringUtils.isEmpty(data)) {
                        record.set(i, null);
                        continue;
                    }
                    // LocalDate.parse accepts only ISO yyyy-MM-dd and throws
                    // DateTimeParseException otherwise; like the number parsers, this exception is
                    // not caught here.
                    LocalDate date = LocalDate.parse(data);
                    record.set(i, date);
                    break;
                case "TIMESTAMP":
                case "DATE_TIME":
                    if (StringUtils.isEmpty(data)) {
                        record.set(i, null);
                        continue;
                    }
                    // Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss with optional fractional
                    // seconds; the value is stored through setDatetime.
                    Timestamp timestamp = Timestamp.valueOf(data);
                    record.setDatetime(i, timestamp);
                    break;
                default:
                    // Other types keep the raw string, so an empty field is stored as an empty
                    // string rather than null.
                    record.set(i, lineData[i]);
                    break;
            }

        }
        try {
            recordWriter.write(record);
        } catch (IOException e) {
            log.error("write record error:", e);
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void onComplete() {
        try {
            // The writer is closed before commit so the written block is finished when the session
            // commits.
            recordWriter.close();
            uploadSession.commit();
        } catch (TunnelException | IOException e) {
            log.error("commit session error:", e);
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
    }
}
