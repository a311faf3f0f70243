package com.rallavex.bcs.db.engine.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 基础列: name, type and format of a column, and whether it is a query, primary-key or partition
 * column.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BasicColumn {

    private String name;

    private String type;

    private String format;

    /**
     * Null when built through the two-argument constructor, or through the builder without
     * columnType.
     */
    private ColumnTypeEnum columnType;

    /**
     * Leaves format and columnType null.
     */
    public BasicColumn(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public BasicColumn(String name, String type, ColumnTypeEnum columnType) {
        this.name = name;
        this.type = type;
        this.columnType = columnType;
    }
}
