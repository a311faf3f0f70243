/*
 * Source kinds for physical datasets, where each code is the constant's exact name.
 */
package com.rallavex.bcs.model;

/**
 * physicaldataset的类型
 *
 */
public enum PhysicalDatasetSourceType implements DatasetSourceType {
    LOCAL_FILE,
    MYSQL,
    HIVE,
    HDFS,
    POSTGRES,
    ECS_ICEBERG;

    @Override
    public String getCode() {
        return this.name();
    }
}
