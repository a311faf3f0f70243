package com.rallavex.bcs.db.engine.model;

/**
 * 列的类型<br>
 * ColumnTypeEnum
 *
 */
public enum ColumnTypeEnum {
    /**
     * 主键
     */
    PRIMARY_KEY,
    /**
     * 分区列
     */
    PARTITION,
    /**
     * 查询列
     */
    QUERY,
}
