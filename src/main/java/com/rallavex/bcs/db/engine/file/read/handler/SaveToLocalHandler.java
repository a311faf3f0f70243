/*
 * Copies parsed rows into a delimited text file under ./temp/uploadFiles/. It uses the quote and
 * delimiter from CSV or TEXT read settings and falls back to double quotes and commas otherwise.
 * Rows are buffered and handed to the CSVWriter 1000 at a time, and onComplete writes the rest and
 * closes the writer. After that, getLocalFile and deleteLocalFile give access to the result.
 */
package com.rallavex.bcs.db.engine.file.read.handler;

import com.rallavex.bcs.db.engine.constants.FileDelimiterEnum;
import com.rallavex.bcs.db.engine.constants.FileQuoteEnum;
import com.rallavex.bcs.db.engine.constants.FileTypeEnum;
import com.rallavex.bcs.db.engine.csv.CSVWriter;
import com.rallavex.bcs.db.engine.csv.model.CSVCondition;
import com.rallavex.bcs.db.engine.csv.model.CSVReadCondition;
import com.rallavex.bcs.db.engine.csv.model.CSVWriteCondition;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.file.FileReadHandler;
import com.rallavex.bcs.db.engine.file.model.FileReadInfo;
import com.rallavex.bcs.db.engine.file.read.csv.model.CSVFileReadInfo;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SaveToLocalHandler implements FileReadHandler {

    private final CSVCondition condition;

    private final CSVWriter csvWriter;

    private static final String DEFAULT_LOCAL_PATH = "./temp/uploadFiles/";

    private static final Integer WRITE_BATCH = 1000;

    /**
     * Pending rows not yet written; it holds the callers' arrays themselves, not copies.
     */
    private final List<String[]> cacheData;

    public SaveToLocalHandler(FileReadInfo fileReadInfo, String fileName) {
        if (null == fileReadInfo) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        this.condition = buildCondition(fileReadInfo);
        CSVWriteCondition writeCondition = new CSVWriteCondition(this.condition.getQuote(),
                this.condition.getDelimiter(),
                fileName,
                DEFAULT_LOCAL_PATH);
        // The writer is created here and is closed only by onComplete.
        this.csvWriter = new CSVWriter(writeCondition);
        this.cacheData = Lists.newArrayList();
    }

    @Override
    public void onRead(String[] lineData) {
        // 需要将换行符替换为空格
        for (int i = 0; i < lineData.length; i++) {
            // Embedded newlines are replaced by spaces so each row stays on one line in the local
            // file; this mutates the caller's array. A null, which the reader hands on for an empty
            // or unparseable typed value, is written as an empty field.
            lineData[i] = lineData[i] == null ? "" : lineData[i].replaceAll("\n", " ");
        }
        // Example: with 2,500 rows, 1,000 are written at the 1,000th and 2,000th calls and the
        // remaining 500 at onComplete.
        cacheData.add(lineData);

        if (cacheData.size() >= WRITE_BATCH) {
            csvWriter.writeAll(cacheData);
            cacheData.clear();
        }
    }

    @Override
    public void onRead(String[] data, List<String> typeList) {
        // Column types are ignored; every field is written as text.
        onRead(data);
    }

    @Override
    public void onComplete() {
        // try-with-resources closes the writer even when no rows remain, and an IOException from
        // the block or from closing becomes INTERNAL_ERROR.
        try (csvWriter) {
            // 处理没有达到数量的数据
            if (!cacheData.isEmpty()) {
                csvWriter.writeAll(cacheData);
                cacheData.clear();
            }
        } catch (IOException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
    }

    public File getLocalFile() {
        return csvWriter.getWriteFile();
    }

    public boolean deleteLocalFile() {
        // Returns true when there is no file to delete, otherwise the result of File.delete.
        if (csvWriter.getWriteFile().exists()) {
            return csvWriter.getWriteFile().delete();
        }
        return Boolean.TRUE;
    }

    private CSVCondition buildCondition(FileReadInfo fileReadInfo) {
        FileTypeEnum fileTypeEnum = fileReadInfo.getFileType();
        // Types other than CSV or TEXT, and plain FileReadInfo objects, both get the default
        // double quote and comma.
        if (FileTypeEnum.CSV != fileTypeEnum && FileTypeEnum.TEXT != fileTypeEnum) {
            return defaultCondition();
        }

        if (!(fileReadInfo instanceof CSVFileReadInfo)) {
            return defaultCondition();
        }

        CSVReadCondition condition = ((CSVFileReadInfo) fileReadInfo).getCondition();

        // Quote and delimiter fall back separately: a condition with only a delimiter set keeps
        // that delimiter and gets the double quote.
        FileQuoteEnum quote;
        if (null != condition.getQuote()) {
            quote = condition.getQuote();
        } else {
            quote = defaultQuote();
        }

        FileDelimiterEnum delimiter;
        if (null != condition.getDelimiter()) {
            delimiter = condition.getDelimiter();
        } else {
            delimiter = defaultDelimiter();
        }

        return new CSVCondition(quote, delimiter);
    }

    private CSVCondition defaultCondition() {
        return new CSVCondition(defaultQuote(), defaultDelimiter());
    }

    private FileQuoteEnum defaultQuote() {
        return FileQuoteEnum.DOUBLE_QUOTATION;
    }

    private FileDelimiterEnum defaultDelimiter() {
        return FileDelimiterEnum.COMMA;
    }

    public CSVCondition getCondition() {
        return condition;
    }
}
