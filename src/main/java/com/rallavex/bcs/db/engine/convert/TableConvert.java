/*
 * Builds the engine's TableData model from a metadata Table. The table-level overload copies the
 * comment, converts the partition columns on their own, then converts the union of partition and
 * regular columns. Every column passes through the single-column overload, which drops null and
 * engine-unsupported columns and derives the source type with DremioDataTypeEnum.
 */
package com.rallavex.bcs.db.engine.convert;

import com.rallavex.bcs.db.engine.constants.DremioDataTypeEnum;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.tardis.sdk.client.metadata.dto.Column;
import com.rallavex.tardis.sdk.client.metadata.dto.Table;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class TableConvert {

    /**
     * 转换表模型
     */
    public static TableData convert2Model(Table tableInfo) {
        if (null == tableInfo) {
            return null;
        }
        TableData tableData = new TableData();
        tableData.setDescription(tableInfo.getComment());
        Set<Column> columnSet = new HashSet<>();
        //1. 存在分区的话, 进行分区的列添加
        if (!CollectionUtils.isEmpty(tableInfo.getPartitionColumns())) {
            tableData.setPartitionColumns(convert2Model(tableInfo.getPartitionColumns()));
            // Partition columns are also pooled with the regular columns, so they appear in both
            // lists of the result.
            columnSet.addAll(tableInfo.getPartitionColumns());
        }
        //2. 列添加
        if (!CollectionUtils.isEmpty(tableInfo.getColumns())) {
            columnSet.addAll(tableInfo.getColumns());
            // The set is converted only when regular columns exist, so a partitioned table with no
            // regular columns gets no columns list. HashSet drops duplicates by Column equality
            // and does not keep declaration order.
            tableData.setColumns(convert2Model(columnSet));
        }
        return tableData;
    }

    /**
     * 转化列模型
     */
    public static List<TableData.ColumnData> convert2Model(Collection<Column> columnList) {
        List<TableData.ColumnData> result = Lists.newArrayList();
        if (CollectionUtils.isEmpty(columnList)) {
            return result;
        }
        columnList.forEach(value -> {
            TableData.ColumnData columnData = convert2Model(value);
            // Filtered columns leave no gap; the result simply omits them.
            if (null == columnData) {
                return;
            }
            result.add(columnData);
        });
        return result;
    }

    /**
     * 转化列模型
     */
    public static TableData.ColumnData convert2Model(Column column) {
        if (null == column) {
            return null;
        }
        if (!column.isEngineSupport()) {
            return null;
        }
        TableData.ColumnData result = new TableData.ColumnData();
        result.setName(column.getName());
        result.setDescription(column.getComment());
        result.setNull(column.isNullable());
        result.setSourceType(DremioDataTypeEnum.getInstance(column.getType()));
        return result;
    }
}
