/*
 * Immutable holder of the quote and delimiter options that HiveSqlHelper reads to build the serde
 * properties of a create-table statement. Either option may be null, and a null one is left out of
 * the SQL.
 */
package com.rallavex.bcs.db.engine.sql.extra;

import com.rallavex.bcs.db.engine.constants.FileDelimiterEnum;
import com.rallavex.bcs.db.engine.constants.FileQuoteEnum;

public class CreateHiveTableExtraInfo extends CreateTableExtraInfo {

    private final FileQuoteEnum quote;
    private final FileDelimiterEnum delimiter;

    public CreateHiveTableExtraInfo(FileQuoteEnum quote, FileDelimiterEnum delimiter) {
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
