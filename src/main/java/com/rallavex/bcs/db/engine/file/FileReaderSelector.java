/*
 * Process-wide registry that maps file types to readers and sends each read to the right one. A
 * lazily created singleton fills the map once in its constructor, and CSV and TEXT share one
 * CSVFileReader instance. readFile and readAndCheckFile check their arguments before delegating to
 * the reader chosen by the read info's file type. Unregistered types and null arguments fail with
 * ILLEGAL_ARGUMENT.
 */
package com.rallavex.bcs.db.engine.file;

import com.rallavex.bcs.db.engine.constants.FileTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.file.checker.FileCheckerChain;
import com.rallavex.bcs.db.engine.file.model.FileReadInfo;
import com.rallavex.bcs.db.engine.file.read.FileReader;
import com.rallavex.bcs.db.engine.file.read.csv.CSVFileReader;
import com.google.common.collect.Maps;

import java.util.Map;

public class FileReaderSelector {
    /**
     * A concurrent map that is written only during construction and read afterwards.
     */
    private final Map<FileTypeEnum, FileReader> maps = Maps.newConcurrentMap();

    /**
     * Holder idiom: the JVM initializes this class, and with it the singleton, on the first call
     * of getInstance.
     */
    private static final class SingleHolder {
        static final FileReaderSelector single = new FileReaderSelector();
    }

    public static FileReaderSelector getInstance() {
        return SingleHolder.single;
    }

    private FileReaderSelector() {
        init();
    }

    private void init() {
        CSVFileReader csvFileReader = new CSVFileReader();
        maps.put(FileTypeEnum.CSV, csvFileReader);
        // text 文件也按 csv 格式读取
        maps.put(FileTypeEnum.TEXT, csvFileReader);
    }

    public void readFile(FileReadInfo readInfo, FileReadHandler readHandler) {
        // Plain read with no checker chain and the partition flag set to false.
        readAndCheckFile(readInfo, readHandler, null, false);
    }

    public void readAndCheckFile(FileReadInfo readInfo, FileReadHandler readHandler, FileCheckerChain checkerChain, Boolean insertPartition) {
        if (null == readInfo) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        if (null == readHandler) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        getFileReader(readInfo.getFileType()).readAndCheckFile(readInfo, readHandler, checkerChain, insertPartition);
    }

    public FileReader getFileReader(FileTypeEnum fileType) {
        FileReader fileReader = maps.get(fileType);
        if (null == fileReader) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return fileReader;
    }
}
