/*
 * Names the engine kinds and parses a code to one of them, ignoring case. Blank or unknown codes
 * return null, while the column, file and delimiter enums here throw instead.
 */
package com.rallavex.bcs.db.engine.constants;

import org.apache.commons.lang3.StringUtils;

/**
 * 引擎类型
 *
 */
public enum EngineTypeEnum implements DialectType {
    PRESTO,
    AIR,
    NORMAL;

    public static EngineTypeEnum getInstance(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        for (EngineTypeEnum engineTypeEnum : values()) {
            if (engineTypeEnum.name().equalsIgnoreCase(code)) {
                return engineTypeEnum;
            }
        }
        // 返回空，调用侧自行决断
        return null;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isPresto() {
        return this == PRESTO;
    }

    /**
     * Returns the constant name, e.g. "PRESTO".
     */
    @Override
    public String dialectType() {
        return this.name();
    }
}
