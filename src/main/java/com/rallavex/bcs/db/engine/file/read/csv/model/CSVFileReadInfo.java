/*
 * Carries the settings for reading one CSV stream. On top of the reader, file type and replace
 * type held by the parent, it keeps the CSV read condition, the column list and a partition value.
 * All three are fixed at construction and exposed through getters, and the second constructor also
 * hands backup rows to the parent.
 */
package com.rallavex.bcs.db.engine.file.read.csv.model;

import com.rallavex.bcs.db.engine.constants.FileTypeEnum;
import com.rallavex.bcs.db.engine.csv.model.CSVColumn;
import com.rallavex.bcs.db.engine.csv.model.CSVReadCondition;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.file.model.FileReadInfo;
import com.rallavex.bcs.db.engine.model.file.read.ReplaceTypeEnum;

import java.io.BufferedReader;
import java.util.List;

/**
 * CSV文件流配置
 */
public class CSVFileReadInfo extends FileReadInfo {

    /**
     * CSV参数配置
     */
    private final CSVReadCondition condition;

    /**
     * 分区value
     */
    private final String partitionValue;

    /**
     * Column descriptions for the CSV, stored as given; neither constructor checks them for null.
     */
    private final List<CSVColumn> csvColumns;

    public CSVFileReadInfo(BufferedReader inputStream,
                           FileTypeEnum fileType,
                           CSVReadCondition condition,
                           List<CSVColumn> csvColumns,
                           String partitionValue,
                           ReplaceTypeEnum replaceType) {
        super(inputStream, fileType, replaceType);
        // Only this constructor rejects a missing condition, throwing ILLEGAL_ARGUMENT after the
        // parent has already been built.
        if (null == condition) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        this.condition = condition;
        this.csvColumns = csvColumns;
        this.partitionValue = partitionValue;
    }

    /**
     * CSV流配置
     *
     * @param inputStream  数据流
     * @param fileType     文件类型
     * @param replaceType  replace类型
     * @param backData     备份数据
     * @param condition    读取配置
     * @param partitionValue 分区
     */
    public CSVFileReadInfo(BufferedReader inputStream,
                           FileTypeEnum fileType,
                           ReplaceTypeEnum replaceType,
                           List<List<String>> backData,
                           CSVReadCondition condition,
                           List<CSVColumn> csvColumns,
                           String partitionValue) {
        // Passes the backup rows to the parent; the condition, columns and partition value are
        // stored as given, with no null check.
        super(inputStream, fileType, replaceType, backData);
        this.condition = condition;
        this.csvColumns = csvColumns;
        this.partitionValue = partitionValue;
    }

    public CSVReadCondition getCondition() {
        return condition;
    }

    public String getPartitionValue() {
        return partitionValue;
    }

    public List<CSVColumn> getCsvColumns() {
        return csvColumns;
    }
}
