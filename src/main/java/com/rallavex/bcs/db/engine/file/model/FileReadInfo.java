/*
 * Holds what a file reader needs: a buffered character reader over the file, the file type, the
 * replace type that decides what happens when a value fails conversion, and optionally rows
 * already held in memory. Fields are set only by the constructors, and only persistenceData can be
 * left unset.
 */
package com.rallavex.bcs.db.engine.file.model;

import com.rallavex.bcs.db.engine.constants.FileTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.file.read.ReplaceTypeEnum;

import java.io.BufferedReader;
import java.util.List;

/**
 * 文件读取transfer
 **/
public class FileReadInfo {

    private final BufferedReader inputStream;

    private final FileTypeEnum fileType;

    private final ReplaceTypeEnum replaceType;

    /**
     * Not final and set only by the second constructor; it stays null when the first constructor
     * is used.
     */
    private List<List<String>> persistenceData;

    /**
     * The stream and the file type are required, and null for either throws ILLEGAL_ARGUMENT;
     * replaceType may be null.
     */
    public FileReadInfo(BufferedReader inputStream, FileTypeEnum fileType,ReplaceTypeEnum replaceType) {
        if (null == inputStream) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        if (null == fileType) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        this.inputStream = inputStream;
        this.fileType = fileType;
        this.replaceType = replaceType;
    }

    /**
     * Unlike the first constructor, no argument is checked here, so any of them may be null.
     */
    public FileReadInfo(BufferedReader inputStream, FileTypeEnum fileType, ReplaceTypeEnum replaceType, List<List<String>> persistenceData) {
        this.inputStream = inputStream;
        this.fileType = fileType;
        this.replaceType = replaceType;
        this.persistenceData = persistenceData;
    }

    public List<List<String>> getPersistenceData() {
        return persistenceData;
    }

    public BufferedReader getInputStream() {
        return inputStream;
    }

    public FileTypeEnum getFileType() {
        return fileType;
    }

    public ReplaceTypeEnum getReplaceType() {
        return replaceType;
    }
}
