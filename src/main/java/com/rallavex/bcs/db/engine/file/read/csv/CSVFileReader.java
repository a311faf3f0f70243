/*
 * Reads CSV rows, either from a stream or from rows already held in memory. Each row is normalised
 * to the declared columns and handed to a FileReadHandler together with its column types, and
 * onComplete is called at the end. Every row is padded or cut to the column count and optionally
 * given a partition value; each value is then trimmed and validated or reformatted by its column
 * type. A value that fails becomes null, or under SKIP the whole row is dropped. In the stream
 * path, a checker-chain failure stops reading, and I/O or CSV format errors become
 * FileReadException.
 */
package com.rallavex.bcs.db.engine.file.read.csv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bcs.db.engine.csv.CSVReader;
import com.rallavex.bcs.db.engine.csv.model.CSVColumn;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.FileErrorCode;
import com.rallavex.bcs.db.engine.exception.FileReadException;
import com.rallavex.bcs.db.engine.file.FileReadHandler;
import com.rallavex.bcs.db.engine.file.checker.FileCheckerChain;
import com.rallavex.bcs.db.engine.file.model.FileReadInfo;
import com.rallavex.bcs.db.engine.file.read.FileReader;
import com.rallavex.bcs.db.engine.file.read.csv.model.CSVFileReadInfo;
import com.rallavex.bcs.db.engine.model.file.read.ReplaceTypeEnum;
import com.opencsv.exceptions.CsvValidationException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVFileReader implements FileReader {
    private static final Logger log = LoggerFactory.getLogger(CSVFileReader.class);
    /**
     * Output pattern for DATE columns, and also their input pattern when the column has no format.
     */
    private final static String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Output pattern for DATE_TIME and TIMESTAMP; the input side uses the column format plus
     * ".SSS".
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    @Override
    public void readFile(FileReadInfo readInfo, FileReadHandler readHandler) throws FileReadException {
        // A null chain turns checking off, and false keeps the partition value out of each row.
        readAndCheckFile(readInfo, readHandler, null, false);
    }

    @Override
    public void readAndCheckFile(FileReadInfo readInfo, FileReadHandler readHandler, FileCheckerChain checkerChain, Boolean insertPartition) throws FileReadException {
        // Only CSVFileReadInfo carries the condition and columns needed here; anything else throws
        // ILLEGAL_ARGUMENT, not FileReadException.
        if (!(readInfo instanceof CSVFileReadInfo)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        CSVFileReadInfo csvFileReadInfo = (CSVFileReadInfo) readInfo;


        CSVReader csvReader = new CSVReader(csvFileReadInfo.getCondition(),
                csvFileReadInfo.getInputStream());

        // Counts the rows read, starting at 1. After the increment below it is one ahead of the
        // current row, which is why the log uses rowNumber - 1.
        long rowNumber = 1L;
        // Try-with-resources closes the CSVReader on normal end, on break and on error.
        try (csvReader) {
            String[] readLine;
            while ((readLine = csvReader.readNext()) != null) {
                // The post-increment runs on every row, so only the first physical row is skipped,
                // and only when the header flag is set; with the flag off, row 1 is read as data.
                if (rowNumber++ == 1 && csvFileReadInfo.getCondition().isExtractHeader()) {
                    continue;
                }
                //检查行数据
                if (null != checkerChain) {
                    boolean checkResult = checkerChain.checkLine(readLine);
                    if (!checkResult) {
                        log.warn("row:{} not through checker.data:{}", rowNumber - 1, JSON.toJSON(readLine));
                        // A failed check ends the whole read, not just this row. Rows already
                        // handed over stay with the handler, and onComplete still runs.
                        break;
                    }
                }
                //根据CSVColumns提供的格式转换文件中的内容
                readLine = readLineConvert(readInfo.getReplaceType(), readLine, csvFileReadInfo.getCsvColumns(),csvFileReadInfo.getPartitionValue(),insertPartition);
                // Null means a value failed conversion under SKIP, so the row is dropped and
                // reading goes on.
                if (null == readLine) {
                    continue;
                }
                // Types follow the column order, with BIGINT appended for the partition value so
                // the list lines up with the row.
                List<String> typeList = new ArrayList<>();
                for (CSVColumn column : csvFileReadInfo.getCsvColumns()) {
                    typeList.add(column.getType());
                }
                if (insertPartition) {
                    typeList.add("BIGINT");
                }
                readHandler.onRead(readLine, typeList);
            }
            readHandler.onComplete();
        } catch (IOException | CsvValidationException e) {
            log.error("readAndCheckFile file, check csv content error:" + e);
            throw new FileReadException(FileErrorCode.FILE_FORMAT_INVALID_ERROR, e);
        }
    }
    /**
     * Performs the same conversion and handler calls as readAndCheckFile, but over the in-memory
     * persistenceData rows and without skipping a header.
     */
    public void readPersistenceData(FileReadInfo readInfo, FileReadHandler readHandler, FileCheckerChain checkerChain, Boolean insertPartition){
        if (!(readInfo instanceof CSVFileReadInfo)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        CSVFileReadInfo csvFileReadInfo = (CSVFileReadInfo) readInfo;

        List<List<String>> persistenceDatas = csvFileReadInfo.getPersistenceData();
        for (List<String> persistenceData : persistenceDatas) {
            // Each stored row is copied into an array so it can go through the same conversion as
            // stream rows.
            String[] readLine = persistenceData.toArray(new String[persistenceData.size()]);
            //根据CSVColumns提供的格式转换文件中的内容
            readLine = readLineConvert(readInfo.getReplaceType(), readLine, csvFileReadInfo.getCsvColumns(),csvFileReadInfo.getPartitionValue(),insertPartition);
            if (null == readLine) {
                continue;
            }
            List<String> typeList = new ArrayList<>();
            for (CSVColumn column : csvFileReadInfo.getCsvColumns()) {
                typeList.add(column.getType());
            }
            if (insertPartition) {
                typeList.add("BIGINT");
            }
            readHandler.onRead(readLine, typeList);
        }
        readHandler.onComplete();
    }
    /**
     * 根据CSVColumns提供的格式转换文件中的内容
     * @param readLine 文件中的内容
     * @param csvColumns 列信息
     * @return
     */
    private String[] readLineConvert(ReplaceTypeEnum replaceType,String[] readLine,List<CSVColumn> csvColumns,String partitionValue,Boolean insertPartition) {
        // Copies into a growable list, since Arrays.asList alone is fixed-size and cannot be
        // padded or trimmed.
        List<String> readLineList =  new ArrayList<>(Arrays.asList(readLine));
        // With 3 columns, row [a] becomes [a, "", ""], and row [a, b, c, d, e] becomes [a, b, c]
        // by removing values from the end.
        if (readLine.length < csvColumns.size()) {
            for (int i = readLine.length; i < csvColumns.size(); i++) {
                readLineList.add("");
            }
        }
        if (readLine.length > csvColumns.size()) {
            for (int i = readLine.length - 1; i > csvColumns.size() - 1; i--) {
                readLineList.remove(i);
            }
        }
        // The partition value goes after the column values and is never parsed, because the loop
        // below stops at the column count.
        if (insertPartition){
            readLineList.add(partitionValue);
        }
        readLine = readLineList.toArray(new String[readLineList.size()]);
        for (int i = 0; i < csvColumns.size(); i++) {
            CSVColumn column = csvColumns.get(i);
            String value = readLine[i];
            // Null and empty values are not trimmed; a whitespace-only value trims to empty.
            if(StringUtils.isNotEmpty(value)){
                value = value.trim();
            }
            String parse = parse(column.getType(), column.getFormat(), value);
            // Under SKIP, a failed parse drops the row unless the untrimmed value was exactly
            // empty. For an INT column, "" is kept as null, while "  " trims to "", fails, and
            // drops the row.
            if(ReplaceTypeEnum.SKIP.equals(replaceType) && null == parse && !"".equals(readLine[i])){
                return null;
            }else{
                readLine[i] = parse;
            }
        }
        return readLine;
    }

    private String parse(String type,String format,String value){
        // Types are matched exactly and case-sensitively; any other type returns the value
        // unchanged.
        switch (type){
            case "INT":
            case "BIGINT":
                // An optional leading minus, then digits only: "-5" is kept, "5.0" gives null.
                if (NumberUtils.isDigits(StringUtils.removeStart(value, "-"))){
                    return value;
                }
                return null;
            case "DOUBLE":
            case "DECIMAL(25,15)":
            case "NUMERIC(10,15)":
            case "FLOAT8":
                // A value NumberUtils.isNumber accepts is passed through as written, not
                // reformatted.
                if (NumberUtils.isNumber(value)){
                return value;
                }
                return null;
            case "BOOL":
            case "BOOLEAN":
                // With no format, "true" maps to true and "false" maps to false.
                if(StringUtils.isEmpty(format)){
                    format = "true,false";
                }
                return booleanFormat(value,format);
            case "DATE":
                try {
                    if(StringUtils.isEmpty(format)){
                        format = DATE_FORMAT ;
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                    //如果value中包含“:”
                    if (value.contains(":")){
                        // For example, "2020-01-02 10:00:00" is cut at the first space to
                        // "2020-01-02" before parsing.
                        value = value.split(" ")[0];
                    }
                    Date date = dateFormat.parse(value);
                    // Whatever the input format, the result is reformatted as yyyy-MM-dd.
                    return new SimpleDateFormat(DATE_FORMAT).format(date);
                }catch (Exception e){
                    return null;
                }
            case "DATE_TIME" :
            case "TIMESTAMP" :
                try {
                    if(StringUtils.isEmpty(format)){
                        format = "yyyy-MM-dd HH:mm:ss" ;
                    }
                    // The pattern always ends in ".SSS", so every value needs a millisecond part
                    // before parsing.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(format + ".SSS");
                    String[] split = value.split("\\.");
                    // Values are padded or cut to a millisecond field to fit format plus ".SSS":
                    // "2020-01-02 10:00:00" gets ".000", a bare date gets " 00:00:00.000",
                    // "…:00.5" becomes "…:00.500" and "…:00.123456" becomes "…:00.123".
                    if (value.contains(":") && split.length < 2) {
                        value += ".000";
                    } else if (!value.contains(":") && split.length < 2) {
                        value += " 00:00:00.000";
                    }
                    if (split.length >= 2) {
                        StringBuilder valueBuilder = new StringBuilder(value);
                        for (int j = split[split.length - 1].length(); j < 3; j++) {
                            valueBuilder.append("0");
                        }
                        // The new length is the original value length minus the last piece plus 3,
                        // so one formula keeps the zeros just appended and also cuts longer
                        // pieces.
                        valueBuilder.setLength(value.length() - split[split.length - 1].length() + 3);
                        value = valueBuilder.toString();
                    }
                    Date date = dateFormat.parse(value);
                    // The output always carries milliseconds, e.g. "2020-01-02 10:00:00.000".
                    return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
                }catch (Exception e){
                    log.error("Failed to convert time and date, value={}", value);
                    return null;
                }

            case "JSON" :
            case "JSONB" :
            case "jsonb" :
                try {
                    // A value that parses keeps its original text; anything parseObject rejects
                    // becomes null.
                    JSONObject.parseObject(value);
                    return value;
                }catch (Exception e){
                    log.error("Failed to convert json, value={}", value);
                    return null;
                }
            default:
                    return value;
        }
    }

    /**
     * format  真假  对应   0 1
     * 0，1
     * y，n
     * true，false
     * @param value
     * @param format
     * @return
     */
    private String booleanFormat(String value,String format){
        // The format holds the true token first and the false token second, and the value must
        // match one exactly. For example, format "y,n" maps "y" to "true", "n" to "false", and "Y"
        // to null.
        String[] split = format.split(",");
        if(split[0].equals(value)){
            return "true";
        }else if(split[1].equals(value)){
            return "false";
        }else {
            return null;
        }
    }
}
