/*
 * Identifies a dataset inside a namespace by appending the dataset's full name to the space guid,
 * so "t.w.s" with a dataset named "orders" gives "t.w.s.orders". The type parameter fixes which
 * DatasetName kind the instance carries, so getDatasetName returns it without a cast. ColumnGuid
 * builds on this class. The nested Builder collects the parts and checks them in build before
 * calling the four-argument constructor.
 */
package com.rallavex.bcs.guid;

import com.rallavex.bcs.guid.dataset.DatasetName;
import com.rallavex.bcs.guid.utils.AssertUtils;

/**
 * 数据集Guid
 */
@Deprecated
public class DatasetGuid<T extends DatasetName> extends SpaceGuid {
    /**
     * 数据集名
     */
    protected T datasetName;

    /**
     * datasetName is checked with notNull after the superclass constructor has checked the
     * space-level names, so generateGuid can call getFullName on it.
     */
    public DatasetGuid(String tenantName, String workspaceName, String space, T datasetName) {
        super(tenantName, workspaceName, space);
        AssertUtils.notNull(datasetName, "datasetName");
        this.datasetName = datasetName;
    }

    /**
     * Reuses the names of an existing SpaceGuid; this instance computes and caches its own guid
     * string.
     */
    public DatasetGuid(SpaceGuid spaceGuid, T datasetName) {
        super(spaceGuid.getTenantName(), spaceGuid.getWorkspaceName(), spaceGuid.getSpace());
        this.datasetName = datasetName;
    }

    @Override
    protected String generateGuid() {
        // Uses getFullName rather than getDatasetName, so a multi-level name keeps all of its
        // '#'-joined parts inside one dot-separated segment.
        return super.generateGuid() + POINT +
                datasetName.getFullName();
    }

    public T getDatasetName() {
        return datasetName;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DatasetGuid)) return false;
        final DatasetGuid<?> other = (DatasetGuid<?>) o;
        if (!other.canEqual(this)) return false;
        // Dataset names are compared only after the space-level names and the full guid string
        // match.
        if (!super.equals(o)) return false;
        final Object this$datasetName = this.getDatasetName();
        final Object other$datasetName = other.getDatasetName();
        if (this$datasetName == null ? other$datasetName != null : !this$datasetName.equals(other$datasetName))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof DatasetGuid;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $datasetName = this.getDatasetName();
        result = result * PRIME + ($datasetName == null ? 43 : $datasetName.hashCode());
        return result;
    }

    /**
     * 数据集Guid构建器
     */
    public static class Builder {
        /**
         * Holds the parts until build; each setter returns the builder for chaining and overwrites
         * any earlier value.
         */
        private String tenantName;
        private String workspaceName;
        private String space;
        private DatasetName datasetName;

        protected Builder() {
        }

        public Builder tenantName(String tenantName) {
            this.tenantName = tenantName;
            return this;
        }

        public Builder workspaceName(String workspaceName) {
            this.workspaceName = workspaceName;
            return this;
        }

        public Builder space(String space) {
            this.space = space;
            return this;
        }

        public Builder datasetName(DatasetName datasetName) {
            this.datasetName = datasetName;
            return this;
        }

        /**
         * Fills the three space-level names from a SpaceGuid; datasetName still has to be set
         * before build.
         */
        public Builder namespaceGuid(SpaceGuid spaceGuid) {
            assert spaceGuid != null;
            this.tenantName = spaceGuid.getTenantName();
            this.workspaceName = spaceGuid.getWorkspaceName();
            this.space = spaceGuid.getSpace();
            return this;
        }

        /**
         * Returns the raw DatasetGuid type because the builder stores a plain DatasetName; checks
         * run in the order tenant, workspace, space, dataset name.
         */
        public DatasetGuid build() {
            assert tenantName != null;
            AssertUtils.notEmpty(tenantName, "tenantName");
            AssertUtils.notEmpty(workspaceName, "workspaceName");
            AssertUtils.notEmpty(space, "space");
            AssertUtils.notNull(datasetName, "datasetName");
            return new DatasetGuid<>(this.tenantName, this.workspaceName, this.space, datasetName);
        }
    }
}
