/*
 * Writes rows of string fields to the file named by a CSVWriteCondition, quoting and separating
 * them with an RFC 4180 parser built from the condition's optional quote and delimiter. The
 * constructor opens the file, writeAll may be called repeatedly, and close must follow to flush
 * and release the file. getWriteFile lets the caller find the output afterwards.
 */
package com.rallavex.bcs.db.engine.csv;

import com.rallavex.bcs.db.engine.csv.model.CSVWriteCondition;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;
import com.opencsv.RFC4180ParserBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVWriter implements Closeable {
    private static final Logger log = LoggerFactory.getLogger(CSVWriter.class);

    private final ICSVWriter csvWriter;

    private final File writeFile;

    public CSVWriter(CSVWriteCondition condition) {
        RFC4180ParserBuilder parserBuilder = new RFC4180ParserBuilder();
        if (null != condition.getQuote()) {
            parserBuilder.withQuoteChar(condition.getQuote().getValue());
        }
        if (null != condition.getDelimiter()) {
            parserBuilder.withSeparator(condition.getDelimiter().getValue());
        }
        writeFile = condition.getWriteFile();
        try {
            // FileWriter replaces any existing content and uses the platform default charset. A
            // failure to open the file, for example because its directory is missing, becomes
            // ILLEGAL_ARGUMENT.
            csvWriter = new CSVWriterBuilder(new FileWriter(writeFile))
                    .withParser(parserBuilder.build())
                    .build();
        } catch (Exception e) {
            log.error("load file error.msg:"+e);
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT, e);
        }
    }

    public void writeAll(List<String[]> data) {
        csvWriter.writeAll(data);
    }

    public void close() throws IOException {
        this.csvWriter.close();
    }

    public File getWriteFile() {
        return writeFile;
    }
}
