/*
 * Holds the quote style and delimiter that CSV read and write settings share. Both values are
 * fixed at construction and only read back through the getters, with no null check on either.
 */
package com.rallavex.bcs.db.engine.csv.model;

import com.rallavex.bcs.db.engine.constants.FileDelimiterEnum;
import com.rallavex.bcs.db.engine.constants.FileQuoteEnum;

/** csv condition */
public class CSVCondition {
    /** quote enum */
    private final FileQuoteEnum quote;
    /** delimiter enum */
    private final FileDelimiterEnum delimiter;

    /** constructor */
    public CSVCondition(FileQuoteEnum quote, FileDelimiterEnum delimiter) {
        this.quote = quote;
        this.delimiter = delimiter;
    }

    public FileQuoteEnum getQuote() {
        return quote;
    }

    public FileDelimiterEnum getDelimiter() {
        return delimiter;
    }
}
