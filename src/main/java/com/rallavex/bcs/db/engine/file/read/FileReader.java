/*
 * Declares how a file described by a FileReadInfo is read and passed to a FileReadHandler. Reading
 * can optionally check rows with a FileCheckerChain and add a partition value, and read failures
 * are signalled with FileReadException.
 */
package com.rallavex.bcs.db.engine.file.read;

import com.rallavex.bcs.db.engine.exception.FileReadException;
import com.rallavex.bcs.db.engine.file.FileReadHandler;
import com.rallavex.bcs.db.engine.file.checker.FileCheckerChain;
import com.rallavex.bcs.db.engine.file.model.FileReadInfo;

public interface FileReader {

    /**
     * 读取文件
     *  @param readInfo
     * @param readHandler
     */
    void readFile(FileReadInfo readInfo, FileReadHandler readHandler) throws FileReadException;

    /**
     * 读取并检查文件
     *  @param readInfo
     * @param readHandler
     * @param checkerChain
     * @param insertPartition
     */
    void readAndCheckFile(FileReadInfo readInfo, FileReadHandler readHandler, FileCheckerChain checkerChain, Boolean insertPartition) throws FileReadException;
}
