/*
 * Pairs the one supported quote string with its char and parses a string back to that constant.
 */
package com.rallavex.bcs.db.engine.constants;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import org.apache.commons.lang3.StringUtils;

public enum FileQuoteEnum {

    /**
     * 文件引用
     */
    DOUBLE_QUOTATION("\"", '"');

    private final String code;

    private final char value;

    FileQuoteEnum(String code, char value){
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
     * Only "\"" resolves to DOUBLE_QUOTATION; null, blank or any other string throws
     * EngineException ILLEGAL_ARGUMENT. Ignoring case changes nothing for a quote character.
     */
    public static FileQuoteEnum getInstance(String code) {
        if (StringUtils.isBlank(code)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        for (FileQuoteEnum fileQuoteEnum: values()) {
            if (fileQuoteEnum.getCode().equalsIgnoreCase(code)) {
                return fileQuoteEnum;
            }
        }
        throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
    }
}
