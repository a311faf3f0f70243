/*
 * Adds to the shared quote and delimiter settings a flag telling a CSV reader whether to extract
 * the header row; all three values are immutable after construction.
 */
package com.rallavex.bcs.db.engine.csv.model;

import com.rallavex.bcs.db.engine.constants.FileDelimiterEnum;
import com.rallavex.bcs.db.engine.constants.FileQuoteEnum;

/** csv read condition */
public class CSVReadCondition extends CSVCondition {
    /** whether extract header */
    private final boolean extractHeader;

    /** constructor */
    public CSVReadCondition(
            FileQuoteEnum quote, FileDelimiterEnum delimiter, boolean extractHeader) {
        super(quote, delimiter);
        this.extractHeader = extractHeader;
    }

    public boolean isExtractHeader() {
        return extractHeader;
    }
}
