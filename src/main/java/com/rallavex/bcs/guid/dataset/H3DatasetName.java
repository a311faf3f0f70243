/*
 * Three-level dataset name that adds a scheme between the two names passed to H2DatasetName.
 * getFullName joins all three with '#' in the order DatasetName.parse reads them. Equality and
 * hashing extend the parent's with the scheme.
 */
package com.rallavex.bcs.guid.dataset;

/**
 * 3层数据集名
 */
@Deprecated
public class H3DatasetName extends H2DatasetName {
    /**
     * scheme
     */
    private String scheme;

    /**
     * The parent constructor runs first with the database and table names; the scheme assert
     * applies only when assertions are enabled.
     */
    public H3DatasetName(String dbName, String scheme, String tableName) {
        super(dbName, tableName);
        assert scheme != null && scheme.length() > 0;
        this.scheme = scheme;
    }

    /**
     * 获取数据集全名
     *
     * @return
     */
    @Override
    public String getFullName() {
        // Joins getDbName(), the scheme and getDatasetName() with '#', the separator
        // DatasetName.parse splits on, so a result with no '#' inside its parts parses back into
        // three parts and an H3DatasetName.
        return super.getDbName() +
                "#" +
                scheme +
                "#" +
                super.getDatasetName();
    }

    public String getScheme() {
        return scheme;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof H3DatasetName)) return false;
        final H3DatasetName other = (H3DatasetName) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$scheme = this.getScheme();
        final Object other$scheme = other.getScheme();
        if (this$scheme == null ? other$scheme != null : !this$scheme.equals(other$scheme)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof H3DatasetName;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Starts from the H2DatasetName hash and folds in the scheme with 59 and 43 for null, just
        // as equals checks the parent's fields before the scheme.
        int result = super.hashCode();
        final Object $scheme = this.getScheme();
        result = result * PRIME + ($scheme == null ? 43 : $scheme.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "H3DatasetName(scheme=" + this.getScheme() + ")";
    }
}
