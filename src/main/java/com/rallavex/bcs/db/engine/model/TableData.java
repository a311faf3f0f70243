/*
 * Mutable Lombok bean with chained setters that carries a table's metadata: its guid, description,
 * regular and partition columns, a map of column descriptions, and the times its metadata and data
 * were last modified. ColumnData describes one column and replaces the generated description
 * setter with a fallback to the column name.
 */
package com.rallavex.bcs.db.engine.model;

import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;
import org.apache.commons.lang3.StringUtils;

/**
 * 表数据
 *
 */
@Data
@Accessors(chain = true)
public class TableData {

    private Guid guid;

    private String description;

    private List<ColumnData> columns;

    private List<ColumnData> partitionColumns;
    /**
     * 含义翻译
     */
    private Map<String, Integer> columnDescriptionMap = new HashMap<>();

    private Date lastMetaModifiedTime = null;

    /**
     * 表数据最后修改时间
     */
    private Date lastDataModifiedTime = null;

    /**
     * 列信息
     */
    @Data
    @Accessors(chain = true)
    public static class ColumnData {

        private String name;

        private String description;

        /**
         * 定义时字段是否可为空
         * true - 可空
         * false - 不可空
         */
        private boolean isNull;

        private SourceTypeEnum sourceType;

        /**
         * 描述为空白时以列名作为描述
         */
        public void setDescription(String description) {
            // The fallback reads name at call time, so setName must come first. For example,
            // setName("id") followed by setDescription(" ") gives "id", while setDescription(" ")
            // alone leaves description null. This setter returns void, so unlike the generated
            // setters it ends a chain.
            if (StringUtils.isBlank(description)) {
                this.description = name;
                return;
            }
            this.description = description;
        }

    }
}
