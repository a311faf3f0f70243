package com.rallavex.bcs.db.engine.csv.model;

/** csv column: the type a value is converted to, and its format */
public class CSVColumn {
    /** column type */
    private final String type;
    /** value format, such as a date pattern or "true,false" */
    private final String format;

    /** constructor */
    public CSVColumn(String type, String format) {
        // Both values are stored as given; null is not rejected here.
        this.type = type;
        this.format = format;
    }

    public String getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }
}
