/*
 * Models an offline-engine table as a guid plus a single column list that holds ordinary columns
 * together with primary-key and partition columns, each tagged by ColumnTypeEnum. The
 * four-argument constructor appends a BIGINT primary-key column and a BIGINT partition column to
 * the caller's list. The getters then split that list back apart by scanning the column types.
 * Both constructors reject a null guid or an empty column list with ILLEGAL_ARGUMENT.
 */
package com.rallavex.bcs.db.engine.model;

import static com.rallavex.bcs.db.engine.model.ColumnTypeEnum.PARTITION;
import static com.rallavex.bcs.db.engine.model.ColumnTypeEnum.PRIMARY_KEY;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 离线引擎基础表
 *
 */
public class BasicTable {
    /**
     * table guid
     */
    private final Guid guid;

    /**
     * columns
     */
    private final List<BasicColumn> columns;

    /**
     * 构造{@link BasicTable}
     *
     * @param guid    表guid
     * @param columns 列
     */
    public BasicTable(Guid guid, List<BasicColumn> columns) {
        if (null == guid) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        this.guid = guid;
        // The caller's list is stored as given, so later changes the caller makes to it show up in
        // this table.
        this.columns = columns;
    }

    /**
     * 构造{@link BasicTable}
     *
     * @param guid         表guid
     * @param columns      列
     * @param primaryKey   主键
     * @param partitionKey 分区
     */
    public BasicTable(Guid guid, List<BasicColumn> columns, String primaryKey, String partitionKey) {
        if (null == guid) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // This runs before the key columns are appended, so an empty list is rejected even though
        // the two key columns would otherwise make it non-empty.
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        this.guid = guid;
        // These adds change the caller's own list, so the list must be modifiable, and the caller
        // will see the two extra columns afterwards.
        columns.add(new BasicColumn(primaryKey, "BIGINT", PRIMARY_KEY));
        columns.add(new BasicColumn(partitionKey, "BIGINT", PARTITION));
        this.columns = columns;
    }

    /**
     * 获取 guid
     *
     * @return guid
     */
    public Guid getGuid() {
        return guid;
    }

    /**
     * 获取 columns
     *
     * @return columns
     */
    public List<BasicColumn> getColumns() {
        // Builds a new list of only the columns that are neither PARTITION nor PRIMARY_KEY. For
        // example, columns [a, b] plus the two key columns give [a, b], and changes to the result
        // leave the table untouched.
        List<BasicColumn> basicColumns = new ArrayList<>();
        for (BasicColumn column : columns) {
            if (PARTITION.equals(column.getColumnType()) || PRIMARY_KEY.equals(column.getColumnType())) {
                continue;
            }
            basicColumns.add(column);
        }
        return basicColumns;
    }

    /**
     * 获取 primaryKey
     *
     * @return primaryKey
     */
    public BasicColumn getPrimaryKey() {
        // Returns the first PRIMARY_KEY column in list order, or null when no column carries that
        // type, as with the two-argument constructor unless the caller tagged one.
        for (BasicColumn column : columns) {
            if (PRIMARY_KEY.equals(column.getColumnType())) {
                return column;
            }
        }
        return null;
    }

    /**
     * 获取 partition
     *
     * @return partition
     */
    public BasicColumn getPartition() {
        for (BasicColumn column : columns) {
            if (PARTITION.equals(column.getColumnType())) {
                return column;
            }
        }
        return null;
    }
}
