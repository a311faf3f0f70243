/*
 * Rejects a row that has more values than a fixed column count; rows with fewer values, including
 * empty ones, pass.
 */
package com.rallavex.bcs.db.engine.file.checker;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

public class FileColumnNumberChecker implements FileChecker {

    private final int columnNumber;

    /**
     * Zero is accepted, and then every non-empty row fails; a negative count throws
     * ILLEGAL_ARGUMENT.
     */
    public FileColumnNumberChecker(int columnNumber) {
        if (0 > columnNumber) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        this.columnNumber = columnNumber;
    }

    @Override
    public boolean checkLine(String[] checkData) {
        // With columnNumber 3, a row of 3 values passes and a row of 4 fails.
        return checkData.length <= columnNumber;
    }

    @Override
    public String getCheckerName() {
        return "FileColumnNumberChecker";
    }
}
