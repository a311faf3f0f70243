/*
 * Builds the CSV reading input for the engine from persistence requests by copying the stream,
 * file type, quote/delimiter/header options, column types and formats, partition value and replace
 * type into a CSVFileReadInfo. There are two entry points, one for stream-based reading and one
 * that also carries rows already parsed. Both return null when the request is null, when its file
 * type is neither CSV nor TEXT, or when its read config is not a CSVReadConfig. The two public
 * helper converters are shared by both paths.
 */
package com.rallavex.bcs.db.engine.file.convert;

import com.rallavex.bcs.db.engine.constants.FileTypeEnum;
import com.rallavex.bcs.db.engine.csv.model.CSVColumn;
import com.rallavex.bcs.db.engine.csv.model.CSVReadCondition;
import com.rallavex.bcs.db.engine.file.model.FileReadInfo;
import com.rallavex.bcs.db.engine.file.read.csv.model.CSVFileReadInfo;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.file.FileBackPersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.read.CSVReadConfig;
import com.rallavex.bcs.db.engine.model.file.read.FileReadConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * file模型转换
 **/
public class FileConvert {

    public static FileReadInfo convert2FileReadInfo(FilePersistenceInfo persistenceInfo) {
        if (null == persistenceInfo) {
            return null;
        }
        FileReadConfig fileReadConfig = persistenceInfo.getReadCondition();
        FileTypeEnum fileTypeEnum = fileReadConfig.getFileType();
        // TEXT files take the same CSV path as CSV files. Any other type yields null rather than
        // an error, so callers must handle a null result.
        if (FileTypeEnum.CSV != fileTypeEnum && FileTypeEnum.TEXT != fileTypeEnum) {
            return null;
        }
        // The type check alone is not enough: the config must also be a CSVReadConfig for the cast
        // below, or the result is null.
        if (!(fileReadConfig instanceof CSVReadConfig)) {
            return null;
        }

        CSVReadCondition csvReadCondition = convert2CSVReadCondition((CSVReadConfig) fileReadConfig);
        // Columns are converted in order, so the i-th CSVColumn matches the i-th target column;
        // the reader relies on this to pair each value with its type.
        List<CSVColumn> csvColumns = convertCSVColumns(persistenceInfo.getPersistenceTarget().getColumns());
        return new CSVFileReadInfo(
                persistenceInfo.getInputStream(),
                fileTypeEnum,
                csvReadCondition,
                csvColumns,
                persistenceInfo.getPartitionValue(),
                fileReadConfig.getReplaceType()
        );
    }

    /**
     * Same filtering as convert2FileReadInfo, but also carries the already-parsed persistence
     * data, which readPersistenceData iterates instead of the stream.
     */
    public static FileReadInfo convertBack2FileReadInfo(FileBackPersistenceInfo persistenceInfo) {
        if (null == persistenceInfo) {
            return null;
        }
        FileReadConfig fileReadConfig = persistenceInfo.getReadCondition();
        FileTypeEnum fileTypeEnum = fileReadConfig.getFileType();
        if (FileTypeEnum.CSV != fileTypeEnum && FileTypeEnum.TEXT != fileTypeEnum) {
            return null;
        }
        if (!(fileReadConfig instanceof CSVReadConfig)) {
            return null;
        }

        CSVReadCondition csvReadCondition = convert2CSVReadCondition((CSVReadConfig) fileReadConfig);
        List<CSVColumn> csvColumns = convertCSVColumns(persistenceInfo.getPersistenceTarget().getColumns());
        // This constructor takes the replace type before the persistence data and the CSV
        // condition, an argument order that differs from the one used above.
        return new CSVFileReadInfo(
                persistenceInfo.getInputStream(),
                fileTypeEnum,
                fileReadConfig.getReplaceType(),
                persistenceInfo.getPersistenceData(),
                csvReadCondition ,
                csvColumns,
                persistenceInfo.getPartitionValue()
        );
    }

    /**
     * A null config gives null. Only the quote, the delimiter and the header flag are carried
     * over.
     */
    public static CSVReadCondition convert2CSVReadCondition(CSVReadConfig csvReadConfig) {
        if (null == csvReadConfig) {
            return null;
        }
        return new CSVReadCondition(csvReadConfig.getQuote(), csvReadConfig.getDelimiter(), csvReadConfig.isExtractHeader());
    }

    /**
     * Produces one CSVColumn per BasicColumn, keeping type and format in list order; an empty
     * input gives an empty list.
     */
    public static List<CSVColumn> convertCSVColumns(List<BasicColumn> basicColumns) {
        List<CSVColumn> csvColumns = new ArrayList<>();
        for (BasicColumn basicColumn : basicColumns) {
            csvColumns.add(new CSVColumn(basicColumn.getType(), basicColumn.getFormat()));
        }
        return csvColumns;
    }

}
