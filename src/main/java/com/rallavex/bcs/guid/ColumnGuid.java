/*
 * Identifies one column inside a dataset by appending the column name to the dataset guid, giving
 * strings like "t.w.s.orders.id". Instances come from the full constructor, from an existing
 * DatasetGuid plus a column, or from the nested Builder. The Builder gathers the parts in any
 * order and checks them only in build. Equality and hashing extend the dataset-level versions with
 * the column.
 */
package com.rallavex.bcs.guid;

import com.rallavex.bcs.guid.dataset.DatasetName;
import com.rallavex.bcs.guid.utils.AssertUtils;

/**
 * 字段Guid
 */
@Deprecated
public class ColumnGuid<T extends DatasetName> extends DatasetGuid<T> {

    /**
     * 字段名
     */
    private String column;

    public ColumnGuid(String tenantName, String workspaceName, String space, T datasetName, String column) {
        super(tenantName, workspaceName, space, datasetName);
        this.column = column;
    }

    /**
     * Copies the four parent parts out of datasetGuid, so the new instance computes and caches its
     * own guid instead of sharing the parent's; column must pass notEmpty.
     */
    public ColumnGuid(DatasetGuid<T> datasetGuid, String column) {
        super(datasetGuid.getTenantName(), datasetGuid.getWorkspaceName(), datasetGuid.getSpace(), datasetGuid.getDatasetName());
        AssertUtils.notEmpty(column, "column");
        this.column = column;
    }

    @Override
    protected String generateGuid() {
        // super.generateGuid() yields the dataset-level string, so the column becomes the last
        // dot-separated segment; for example, "t.w.s.orders" with column "id" gives
        // "t.w.s.orders.id".
        return super.generateGuid() + POINT +
                column;
    }

    public String getColumn() {
        return column;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ColumnGuid)) return false;
        final ColumnGuid<?> other = (ColumnGuid<?>) o;
        if (!other.canEqual(this)) return false;
        // Subclass fields are compared only after the inherited tenant, workspace, space and
        // guid match.
        if (!super.equals(o)) return false;
        final Object this$column = this.getColumn();
        final Object other$column = other.getColumn();
        if (this$column == null ? other$column != null : !this$column.equals(other$column)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof ColumnGuid;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Starts from the DatasetGuid hash, so the column is folded in last with the same
        // multiplier of 59 and 43 for null.
        int result = super.hashCode();
        final Object $column = this.getColumn();
        result = result * PRIME + ($column == null ? 43 : $column.hashCode());
        return result;
    }

    /**
     * 字段Guid构建器
     */
    public static class Builder {
        /**
         * Builder fields start null and are filled by the setters or copied from a SpaceGuid or
         * DatasetGuid; a later call overwrites what an earlier one set.
         */
        private String tenantName;
        private String workspaceName;
        private String space;
        private DatasetName datasetName;
        private String column;

        protected Builder() {
        }

        public ColumnGuid.Builder tenantName(String tenantName) {
            this.tenantName = tenantName;
            return this;
        }

        public Builder workspaceName(String workspaceName) {
            this.workspaceName = workspaceName;
            return this;
        }

        public ColumnGuid.Builder space(String space) {
            this.space = space;
            return this;
        }

        public ColumnGuid.Builder datasetName(DatasetName datasetName) {
            this.datasetName = datasetName;
            return this;
        }

        public ColumnGuid.Builder column(String column) {
            this.column = column;
            return this;
        }

        /**
         * Copies only the three space-level names, leaving datasetName and column for separate
         * calls; the assert is checked only when the JVM runs with assertions enabled.
         */
        public Builder namespaceGuid(SpaceGuid spaceGuid) {
            assert spaceGuid != null;
            this.tenantName = spaceGuid.getTenantName();
            this.workspaceName = spaceGuid.getWorkspaceName();
            this.space = spaceGuid.getSpace();
            return this;
        }

        /**
         * Takes all four parent parts at once, so only column still has to be set before build.
         */
        public ColumnGuid.Builder datasetGuid(DatasetGuid datasetGuid) {
            assert datasetGuid != null;
            this.tenantName = datasetGuid.getTenantName();
            this.workspaceName = datasetGuid.getWorkspaceName();
            this.space = datasetGuid.getSpace();
            this.datasetName = datasetGuid.getDatasetName();
            return this;
        }

        /**
         * All checks happen here rather than in the setters, so a builder can be filled step by
         * step. The parts are checked in order: tenant, workspace, space, dataset name, then
         * column. A builder set up by datasetGuid alone therefore passes the first four checks and
         * stops at column.
         */
        public ColumnGuid build() {
            assert tenantName != null;
            AssertUtils.notEmpty(tenantName, "tenantName");
            AssertUtils.notEmpty(workspaceName, "workspaceName");
            AssertUtils.notEmpty(space, "space");
            AssertUtils.notNull(datasetName, "datasetName");
            AssertUtils.notEmpty(column, "column");
            return new ColumnGuid<>(this.tenantName, this.workspaceName, this.space, datasetName,
                    column);
        }
    }
}
