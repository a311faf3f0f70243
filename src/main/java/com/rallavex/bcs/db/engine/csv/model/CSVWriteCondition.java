/*
 * Carries the quote, delimiter, target directory and file name for writing a CSV, and prepares an
 * empty file to write into. The constructor rejects a blank name or directory up front.
 * getWriteFile then makes sure the directory exists, deletes any earlier file of that name and
 * creates a fresh one. Each failure along the way is turned into an EngineException with
 * INTERNAL_ERROR.
 */
package com.rallavex.bcs.db.engine.csv.model;

import com.rallavex.bcs.db.engine.constants.FileDelimiterEnum;
import com.rallavex.bcs.db.engine.constants.FileQuoteEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

/** csv write condition */
public class CSVWriteCondition extends CSVCondition {
    /** write directory */
    private final String tempUri;
    /** write file name */
    private final String fileName;

    /** constructor */
    public CSVWriteCondition(
            FileQuoteEnum quote, FileDelimiterEnum delimiter, String fileName, String tempUri) {
        super(quote, delimiter);
        // Blank means null, empty or whitespace-only; either blank value fails with
        // ILLEGAL_ARGUMENT before any field is set.
        if (StringUtils.isBlank(fileName)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        if (StringUtils.isBlank(tempUri)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        this.fileName = fileName;
        this.tempUri = tempUri;
    }

    /** get write file */
    public File getWriteFile() {
        if (StringUtils.isBlank(tempUri)) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
        Path path = Paths.get(tempUri);
        // Files.isWritable is false both for a missing directory and for an unwritable one, so
        // createDirectories is tried in either case; if it cannot create the path, an IOException
        // becomes INTERNAL_ERROR.
        if (!Files.isWritable(path)) {
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
            }
        }
        // The name is appended by plain string concatenation, so tempUri must end with a
        // separator: "/tmp/out/" plus "a.csv" gives "/tmp/out/a.csv", while "/tmp/out" would give
        // "/tmp/outa.csv".
        String writePath = tempUri + this.fileName;
        File writeFile = new File(writePath);
        try {
            if (writeFile.exists()) {
                boolean deleteFlag = writeFile.delete();
                if (!deleteFlag) {
                    throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
                }
            }
            boolean createResult = writeFile.createNewFile();
            if (!createResult) {
                throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
            }
            return writeFile;
        } catch (IOException e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR);
        }
    }
}
