/*
 * Top-level guid made only of tenant, workspace and space, producing strings like "t.w.s" that
 * DatasetGuid and ColumnGuid extend with further segments. It adds no fields, so equality and
 * hashing defer to AbstractGuid, with canEqual narrowed to SpaceGuid.
 */
package com.rallavex.bcs.guid;

import com.rallavex.bcs.guid.utils.AssertUtils;

/**
 * 名称空间Guid
 */
@Deprecated
public class SpaceGuid extends AbstractGuid {

    public SpaceGuid(String tenantName, String workspaceName, String space) {
        super(tenantName, workspaceName, space);
    }

    @Override
    protected String generateGuid() {
        // DatasetGuid reaches this through super.generateGuid() and appends to the result, so this
        // string is the prefix of every dataset and column guid.
        return getTenantName() + POINT +
                getWorkspaceName() + POINT +
                getSpace();
    }

    /**
     * SpaceGuidBuilder
     */
    public static class Builder {
        private String tenantName;
        private String workspaceName;
        private String space;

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

        /**
         * Checks the three names before constructing; the constructor checks them again through
         * AbstractGuid.
         */
        public SpaceGuid build() {
            AssertUtils.notEmpty(tenantName, "tenantName");
            AssertUtils.notEmpty(workspaceName, "workspaceName");
            AssertUtils.notEmpty(space, "space");
            return new SpaceGuid(this.tenantName, this.workspaceName, this.space);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SpaceGuid)) return false;
        final SpaceGuid other = (SpaceGuid) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof SpaceGuid;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
