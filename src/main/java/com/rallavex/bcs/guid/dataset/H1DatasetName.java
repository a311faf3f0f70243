/*
 * One-level dataset name holding a single string that is both its dataset name and its full name.
 * Parsing a full name with no '#' therefore yields an equal H1DatasetName. Equality and hashing
 * use only that string.
 */
package com.rallavex.bcs.guid.dataset;

/**
 * 1层数据集名
 */
@Deprecated
public class H1DatasetName implements DatasetName {
    /**
     * 数据集名
     */
    private String datasetName;

    public H1DatasetName(String datasetName) {
        // The non-empty check is an assert, so it applies only when the JVM runs with assertions
        // enabled.
        assert datasetName != null && datasetName.length() > 0;
        this.datasetName = datasetName;
    }

    /**
     * 获取数据集名
     *
     * @return
     */
    @Override
    public String getDatasetName() {
        return datasetName;
    }

    @Override
    public String toString() {
        return "H1DatasetName(datasetName=" + this.getDatasetName() + ")";
    }

    /**
     * 获取全名
     *
     * @return
     */
    @Override
    public String getFullName() {
        // Returned as is, with no separator, unlike the multi-level names.
        return this.datasetName;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof H1DatasetName)) return false;
        final H1DatasetName other = (H1DatasetName) o;
        if (!other.canEqual(this)) return false;
        final Object this$datasetName = this.getDatasetName();
        final Object other$datasetName = other.getDatasetName();
        if (this$datasetName == null ? other$datasetName != null : !this$datasetName.equals(other$datasetName))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof H1DatasetName;
    }

    @Override
    public int hashCode() {
        // The hash is 59 plus the name's hash, or 59 + 43 = 102 for a null name.
        final int PRIME = 59;
        int result = 1;
        final Object $datasetName = this.getDatasetName();
        result = result * PRIME + ($datasetName == null ? 43 : $datasetName.hashCode());
        return result;
    }
}
