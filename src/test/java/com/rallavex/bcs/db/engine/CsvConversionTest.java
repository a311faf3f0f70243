/*
 * Reads CSV text through FileReaderSelector into a handler and compares the converted rows with
 * fixed expectations for seven typed columns. The read helper builds the CSVFileReadInfo and
 * collects each typed row. It marks completion with a one-element "complete" row, so each result
 * also shows that onComplete ran.
 */
package com.rallavex.bcs.db.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rallavex.bcs.db.engine.constants.FileDelimiterEnum;
import com.rallavex.bcs.db.engine.constants.FileQuoteEnum;
import com.rallavex.bcs.db.engine.constants.FileTypeEnum;
import com.rallavex.bcs.db.engine.csv.model.CSVColumn;
import com.rallavex.bcs.db.engine.csv.model.CSVReadCondition;
import com.rallavex.bcs.db.engine.file.FileReadHandler;
import com.rallavex.bcs.db.engine.file.FileReaderSelector;
import com.rallavex.bcs.db.engine.file.checker.FileCheckerChain;
import com.rallavex.bcs.db.engine.file.checker.FileColumnNumberChecker;
import com.rallavex.bcs.db.engine.file.read.csv.model.CSVFileReadInfo;
import com.rallavex.bcs.db.engine.model.file.read.ReplaceTypeEnum;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The CSV conversion rules that file loading rests on.
 */
class CsvConversionTest {

    /**
     * The BOOLEAN column reads "y" as true and "n" as false, and the DATE column reads the
     * yyyy/MM/dd pattern. The columns without a format are read with the defaults that the
     * expectations below show.
     */
    private static final List<CSVColumn> COLUMNS = Arrays.asList(new CSVColumn("BIGINT", null),
            new CSVColumn("DOUBLE", null), new CSVColumn("BOOLEAN", "y,n"), new CSVColumn("DATE", "yyyy/MM/dd"),
            new CSVColumn("TIMESTAMP", null), new CSVColumn("JSON", null), new CSVColumn("VARCHAR", null));

    private static List<List<String>> read(String csv, ReplaceTypeEnum replaceType, boolean header,
                                           FileCheckerChain checker, boolean partition) {
        List<List<String>> rows = new ArrayList<>();
        // Only the two-argument onRead, which gets the row together with its column types, records
        // rows; the one-argument form is left empty.
        FileReadHandler handler = new FileReadHandler() {
            public void onRead(String[] row) {
            }

            public void onRead(String[] row, List<String> types) {
                assertEquals(row.length, types.size());
                rows.add(Arrays.asList(row));
            }

            public void onComplete() {
                rows.add(Collections.singletonList("complete"));
            }
        };
        // "7" is the partition value; it is appended as an extra last value when partition is
        // true.
        CSVFileReadInfo info = new CSVFileReadInfo(new BufferedReader(new StringReader(csv)), FileTypeEnum.CSV,
                new CSVReadCondition(FileQuoteEnum.DOUBLE_QUOTATION, FileDelimiterEnum.COMMA, header), COLUMNS, "7", replaceType);
        FileReaderSelector.getInstance().readAndCheckFile(info, handler, checker, partition);
        return rows;
    }

    @Test
    void eachTypeIsNormalisedOrNulled() {
        String csv = "id,score,flag,day,at,doc,text\n"
                + "12, 1.5 ,y,2020/01/02,2020-01-02 10:00:00,{\"a\":1}, keep \n"
                + "-5,x,n,2020/01/02 10:00,2020-01-02,[1],\"a,b\"\n"
                + "7,-2.5,y,2020/01/02,2020-01-02 10:00:00.123456,{},z\n";
        // Traced through the data lines: " 1.5 " and " keep " are trimmed. "x" is not a number and
        // becomes null under NULL. A date with a time keeps only the day. A date-only timestamp
        // gains 00:00:00.000. The array [1] is nulled as JSON. The quoted "a,b" stays one value.
        // The microseconds .123456 are cut to .123 milliseconds.
        assertEquals(Arrays.asList(
                Arrays.asList("12", "1.5", "true", "2020-01-02", "2020-01-02 10:00:00.000", "{\"a\":1}", "keep"),
                Arrays.asList("-5", null, "false", "2020-01-02", "2020-01-02 00:00:00.000", null, "a,b"),
                Arrays.asList("7", "-2.5", "true", "2020-01-02", "2020-01-02 10:00:00.123", "{}", "z"),
                Collections.singletonList("complete")), read(csv, ReplaceTypeEnum.NULL, true, null, false));
    }

    @Test
    void skipDropsRowsWithBadValuesButKeepsEmptyOnes() {
        String csv = "1,2.5,y,2020/01/02,2020-01-02 10:00:00.5,{},a\n"
                + "2,,,,,,b\n"
                + "3,abc,y,2020/01/02,,,c\n";
        // Under SKIP, the third line is dropped because "abc" is not a number, which leaves two
        // rows plus the completion marker. Empty fields are kept: as null for the typed columns
        // and as an empty string for JSON.
        List<List<String>> rows = read(csv, ReplaceTypeEnum.SKIP, false, null, false);
        assertEquals(3, rows.size());
        assertEquals("2020-01-02 10:00:00.500", rows.get(0).get(4));
        assertEquals(Arrays.asList("2", null, null, null, null, "", "b"), rows.get(1));
    }

    @Test
    void shortRowsArePaddedLongRowsCutAndThePartitionAppended() {
        String csv = "1,2.5\n1,2.5,y,2020/01/02,2020-01-02 10:00:00,{},a,extra,more\n";
        List<List<String>> rows = read(csv, ReplaceTypeEnum.NULL, false, null, true);
        // The two-value line is padded to seven values: null for the BOOLEAN, DATE and TIMESTAMP
        // columns and empty strings for JSON and VARCHAR, then the partition value. The nine-value
        // line is cut to seven before "7" is added.
        assertEquals(Arrays.asList("1", "2.5", null, null, null, "", "", "7"), rows.get(0));
        assertEquals(8, rows.get(1).size());
        assertEquals("7", rows.get(1).get(7));
    }

    @Test
    void aRejectedLineEndsTheRead() {
        String csv = "1,2.5\n1,2,y,2020/01/02,2020-01-02 10:00:00,{},a,extra\n3,4\n";
        // The column-number checker passes the two-value first line but rejects the eight-value
        // second line. Reading stops there, so the third line is never delivered, and onComplete
        // still runs.
        List<List<String>> rows = read(csv, ReplaceTypeEnum.NULL, false,
                new FileCheckerChain(Collections.singletonList(new FileColumnNumberChecker(7))), false);
        assertEquals(2, rows.size());
        assertEquals("complete", rows.get(1).get(0));
    }
}
