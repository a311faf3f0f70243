package com.rallavex.bcs.db.engine.model.query;

import com.rallavex.bcs.db.engine.model.BasicColumn;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询结果: the rows and the columns that describe them
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueryData {

    /**
     * Each inner list holds one row.
     */
    private List<List<Object>> data;

    /**
     * Either list is null after the no-argument constructor.
     */
    private List<BasicColumn> columns;
}
