/*
 * A file read configuration fixed to the CSV type that adds the quote, the delimiter and whether a
 * header row is extracted.
 */
package com.rallavex.bcs.db.engine.model.file.read;

import com.rallavex.bcs.db.engine.constants.FileDelimiterEnum;
import com.rallavex.bcs.db.engine.constants.FileQuoteEnum;
import com.rallavex.bcs.db.engine.constants.FileTypeEnum;

/**
 * csv读取配置
 */
public class CSVReadConfig extends FileReadConfig {

    /**
     * csv引号
     */
    private final FileQuoteEnum quote;
    /**
     * csv分割符
     */
    private final FileDelimiterEnum delimiter;
    /**
     * 是否提取header头
     */
    private final boolean extractHeader;

    public CSVReadConfig(FileQuoteEnum quote, FileDelimiterEnum delimiter, boolean extractHeader, ReplaceTypeEnum replaceType) {
        // Passing CSV to the parent fixes the type, so FilePersistenceInfo names such files with a
        // "csv" suffix. The quote, delimiter and replace type are stored as given and may be null.
        super(FileTypeEnum.CSV, replaceType);
        this.quote = quote;
        this.delimiter = delimiter;
        this.extractHeader = extractHeader;
    }

    public FileQuoteEnum getQuote() {
        return quote;
    }

    public FileDelimiterEnum getDelimiter() {
        return delimiter;
    }

    public boolean isExtractHeader() {
        return extractHeader;
    }
}
