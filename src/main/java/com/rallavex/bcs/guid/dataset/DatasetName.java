/*
 * Names a dataset at one, two or three levels. Each level exposes its last part through
 * getDatasetName and its '#'-joined form through getFullName, and parse turns such a full name
 * back into the matching implementation.
 */
package com.rallavex.bcs.guid.dataset;

import com.rallavex.bcs.guid.utils.AssertUtils;

/**
 * 数据集名
 */
@Deprecated
public interface DatasetName {
    /**
     * 获取数据集名
     *
     * @return
     */
    String getDatasetName();

    /**
     * 获取数据集全名
     *
     * @return
     */
    String getFullName();

    /**
     * Splits on '#' and picks the implementation by part count: "orders" gives H1DatasetName,
     * "db#orders" gives H2DatasetName, and "db#s#orders" gives H3DatasetName with the middle part
     * as scheme.
     */
    static DatasetName parse(String datasetFullName) {
        AssertUtils.notEmpty(datasetFullName, "datasetFullName");
        // 2#3#5
        String[] split = datasetFullName.split("#");
        int length = split.length;
        // A string of only '#' characters splits into zero parts, and "a#b#c#d" splits into four;
        // both fall outside 1 to 3 and are rejected.
        if (length < 1 || length > 3) {
            throw new IllegalArgumentException(String.format("invalid datasetFullName,datasetFullName=%s. expect dbname.scheme.dataset", datasetFullName));
        }
        switch (length) {
            case 1:
                return new H1DatasetName(split[0]);
            case 2:
                return new H2DatasetName(split[0], split[1]);
            case 3:
                return new H3DatasetName(split[0], split[1], split[2]);
            default:
                throw new IllegalArgumentException(String.format("invalid datasetFullName,datasetFullName=%s. expect dbname.scheme.dataset", datasetFullName));
        }
    }
}
