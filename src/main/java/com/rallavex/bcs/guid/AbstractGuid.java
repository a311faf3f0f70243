/*
 * Holds the tenant, workspace and space shared by every guid level, and caches the dotted guid
 * string that subclasses build in generateGuid. toGuid generates the string on its first call and
 * reuses the stored value afterwards. toString, equals and hashCode all go through toGuid, so any
 * of them can trigger generation. equals and hashCode follow the canEqual pattern, so a subclass
 * that adds fields compares only with its own kind.
 */
package com.rallavex.bcs.guid;

import com.rallavex.bcs.guid.utils.AssertUtils;

@Deprecated
public abstract class AbstractGuid implements Guid {
    /**
     * 租户
     */
    private String tenantName;
    /**
     * 工作空间
     */
    private String workspaceName;
    /**
     * 名称空间
     */
    private String space;

    /**
     * guid
     */
    protected String guid;

    /**
     * Separator between guid segments, which subclasses use to join each level; for example,
     * tenant "t", workspace "w" and space "s" give "t.w.s".
     */
    protected static final String POINT = ".";

    /**
     * Each of the three names goes through AssertUtils.notEmpty before it is stored, so subclasses
     * can build their segments from these getters.
     */
    protected AbstractGuid(String tenantName, String workspaceName, String space) {
        AssertUtils.notEmpty(tenantName, "tenantName");
        AssertUtils.notEmpty(workspaceName, "workspaceName");
        AssertUtils.notEmpty(space, "space");
        this.tenantName = tenantName;
        this.workspaceName = workspaceName;
        this.space = space;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    public String getSpace() {
        return space;
    }

    @Override
    public String toString() {
        return toGuid();
    }

    /**
     * 空间内获取guid
     *
     * @return
     */
    @Override
    public String toGuid() {
        // A non-null result is kept in guid, so later calls return it without calling generateGuid
        // again.
        if (guid != null) {
            return guid;
        }
        return guid = generateGuid();
    }

    /**
     * 生成guid
     *
     * @return
     */
    protected abstract String generateGuid();

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // The guid takes part in equality through toGuid, whether or not it is cached yet.
        if (!(o instanceof AbstractGuid)) return false;
        final AbstractGuid other = (AbstractGuid) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass narrows
        // canEqual: a SpaceGuid compared with a DatasetGuid gives false, because
        // DatasetGuid.canEqual rejects a plain SpaceGuid.
        if (!other.canEqual(this)) return false;
        final Object this$tenantName = this.getTenantName();
        final Object other$tenantName = other.getTenantName();
        if (this$tenantName == null ? other$tenantName != null : !this$tenantName.equals(other$tenantName))
            return false;
        final Object this$workspaceName = this.getWorkspaceName();
        final Object other$workspaceName = other.getWorkspaceName();
        if (this$workspaceName == null ? other$workspaceName != null : !this$workspaceName.equals(other$workspaceName))
            return false;
        final Object this$space = this.getSpace();
        final Object other$space = other.getSpace();
        if (this$space == null ? other$space != null : !this$space.equals(other$space)) return false;
        final Object this$guid = this.toGuid();
        final Object other$guid = other.toGuid();
        if (this$guid == null ? other$guid != null : !this$guid.equals(other$guid)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AbstractGuid;
    }

    @Override
    public int hashCode() {
        // Starts from 1 and folds in each field as result * 59 plus the field's hash, using 43 for
        // null; the guid string is included, so hashing generates and caches it.
        final int PRIME = 59;
        int result = 1;
        final Object $tenantName = this.getTenantName();
        result = result * PRIME + ($tenantName == null ? 43 : $tenantName.hashCode());
        final Object $workspaceName = this.getWorkspaceName();
        result = result * PRIME + ($workspaceName == null ? 43 : $workspaceName.hashCode());
        final Object $space = this.getSpace();
        result = result * PRIME + ($space == null ? 43 : $space.hashCode());
        final Object $guid = this.toGuid();
        result = result * PRIME + ($guid == null ? 43 : $guid.hashCode());
        return result;
    }
}
