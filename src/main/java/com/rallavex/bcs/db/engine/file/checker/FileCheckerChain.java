/*
 * Runs a row of values through an ordered list of FileChecker instances, and the row passes only
 * if every checker accepts it. Checking stops at the first rejection, which is logged with the row
 * as JSON and that checker's name.
 */
package com.rallavex.bcs.db.engine.file.checker;

import com.alibaba.fastjson.JSON;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCheckerChain {
    private static final Logger log = LoggerFactory.getLogger(FileCheckerChain.class);
    private final List<FileChecker> fileCheckers;

    /**
     * A null or empty list throws ILLEGAL_ARGUMENT, so a built chain always holds at least one
     * checker. The caller's list is kept as given, so later changes to it change the chain.
     */
    public FileCheckerChain(List<FileChecker> fileCheckers) {
        if (CollectionUtils.isEmpty(fileCheckers)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        this.fileCheckers = fileCheckers;
    }

    /**
     * With checkers [A, B] and A rejecting, B never sees the row.
     */
    public boolean checkLine(String[] checkData) {
        for (FileChecker fileChecker : fileCheckers) {
            boolean checkResult = fileChecker.checkLine(checkData);
            if (!checkResult) {
                log.warn("data:{} not through checker:{}", JSON.toJSONString(checkData), fileChecker.getCheckerName());
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }
}
