/*
 * Lists the four column value kinds and resolves a type name to one of them, ignoring case.
 */
package com.rallavex.bcs.db.engine.constants;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import org.apache.commons.lang3.StringUtils;

public enum ColumnTypeEnum {

    NUMBER,

    BOOLEAN,

    TEXT,

    DATE_TIME;

    /**
     * Blank input and any name outside the four constants throw EngineException ILLEGAL_ARGUMENT,
     * so "date_time" gives DATE_TIME but "datetime" fails.
     */
    public static ColumnTypeEnum getInstance(String type) {
        if (StringUtils.isBlank(type)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        for (ColumnTypeEnum columnTypeEnum: values()) {
            if (columnTypeEnum.name().equalsIgnoreCase(type)) {
                return columnTypeEnum;
            }
        }
        throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
    }
}
