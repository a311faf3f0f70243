/*
 * Pairs each supported file delimiter string with its char and parses a string back to the
 * constant.
 */
package com.rallavex.bcs.db.engine.constants;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import org.apache.commons.lang3.StringUtils;

public enum  FileDelimiterEnum {

    /**
     * 文件定界符
     */
    COMMA(",", ','),

    TABS("\t", '\t'),

    VERTICAL_BAR("|", '|'),

    BLANK_SPACE(" ", ' '),

    SEMICOLON(";", ';');

    private final String code;

    private final char value;

    FileDelimiterEnum(String code, char value){
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public char getValue() {
        return value;
    }

    /**
     * Checks isEmpty rather than isBlank because the space and tab delimiters are themselves
     * blank, so getInstance("\t") returns TABS. Empty or unmatched input throws EngineException
     * ILLEGAL_ARGUMENT.
     */
    public static FileDelimiterEnum getInstance(String code) {
        if (StringUtils.isEmpty(code)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        for (FileDelimiterEnum fileDelimiterEnum: values()) {
            if (fileDelimiterEnum.getCode().equalsIgnoreCase(code)) {
                return fileDelimiterEnum;
            }
        }
        throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
    }

}
