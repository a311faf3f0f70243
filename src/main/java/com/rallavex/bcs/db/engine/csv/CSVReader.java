/*
 * Reads delimited text records one at a time through an opencsv reader configured with an RFC 4180
 * parser. The constructor applies the condition's quote and delimiter when they are set and keeps
 * the parser defaults otherwise. Callers then loop on readNext and close the reader when done.
 */
package com.rallavex.bcs.db.engine.csv;

import com.rallavex.bcs.db.engine.csv.model.CSVReadCondition;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180ParserBuilder;
import com.opencsv.exceptions.CsvValidationException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVReader implements Closeable {

    private final com.opencsv.CSVReader csvReader;

    private static final Logger log = LoggerFactory.getLogger(CSVReader.class);

    public CSVReader(CSVReadCondition condition, BufferedReader reader) {
        RFC4180ParserBuilder parserBuilder = new RFC4180ParserBuilder();
        if (null != condition.getQuote()) {
            parserBuilder.withQuoteChar(condition.getQuote().getValue());
        }
        if (null != condition.getDelimiter()) {
            parserBuilder.withSeparator(condition.getDelimiter().getValue());
        }
        try {
            csvReader = new CSVReaderBuilder(new BufferedReader(reader))
                    .withCSVParser(parserBuilder.build())
                    .build();
        } catch (Exception e) {
            // A build failure is logged and rethrown as ILLEGAL_ARGUMENT with the cause attached.
            log.error("load file error.msg:"+e);
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT, e);
        }
    }

    public String[] readNext() throws CsvValidationException, IOException {
        // Returns the fields of the next record, or null once the input is exhausted.
        return csvReader.readNext();
    }

    public void close() throws IOException {
        this.csvReader.close();
    }
}
