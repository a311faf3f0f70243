/*
 * Deprecated two-level dataset name: an H1DatasetName that also carries a database name, which
 * comes first in the full name with '#' between the two parts. Equality and hash code take the
 * database name on top of the inherited fields.
 */
package com.rallavex.bcs.guid.dataset;

/**
 * 2层数据集名
 */
@Deprecated
public class H2DatasetName extends H1DatasetName {
    /**
     * 数据库名
     */
    private String dbName;

    public H2DatasetName(String dbName, String datasetName) {
        super(datasetName);
        // The assert runs only when assertions are enabled with -ea; otherwise a null or empty
        // dbName is stored as given.
        assert dbName != null && dbName.length() > 0;
        this.dbName = dbName;
    }

    /**
     * 获取数据集全名
     *
     * @return
     */
    @Override
    public String getFullName() {
        // For dbName "sales" and dataset name "orders" the full name is "sales#orders".
        return dbName + "#" + super.getDatasetName();
    }

    public String getDbName() {
        return dbName;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof H2DatasetName)) return false;
        final H2DatasetName other = (H2DatasetName) o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse equality, so
        // a.equals(b) and b.equals(a) agree.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$dbName = this.getDbName();
        final Object other$dbName = other.getDbName();
        if (this$dbName == null ? other$dbName != null : !this$dbName.equals(other$dbName)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof H2DatasetName;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $dbName = this.getDbName();
        result = result * PRIME + ($dbName == null ? 43 : $dbName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "H2DatasetName(dbName=" + this.getDbName() + ")";
    }
}
