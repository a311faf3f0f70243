/*
 * Lists the supported file formats and parses a format name to one of them.
 */
package com.rallavex.bcs.db.engine.constants;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import org.apache.commons.lang3.StringUtils;

public enum FileTypeEnum {

    TEXT,

    /**
     * CSV (Comma Separated Values)
     * 逗号分隔值文件
     * 其文件以纯文本形式存储表格数据
     */
    CSV;

    /**
     * Matches names ignoring case, so "csv" gives CSV; blank or unknown names throw
     * EngineException ILLEGAL_ARGUMENT.
     */
    public static FileTypeEnum getInstance(String name) {
        if (StringUtils.isBlank(name)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        for (FileTypeEnum fileTypeEnum: values()) {
            if (fileTypeEnum.name().equalsIgnoreCase(name)) {
                return fileTypeEnum;
            }
        }
        throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
    }
}
