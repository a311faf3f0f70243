/*
 * Lists the column types the engine recognizes across sources and resolves a type name to its
 * constant, folding unsigned integer names into their signed types. MAPPING is first filled with
 * each constant under its own name and then patched in the static block.
 */
package com.rallavex.bcs.db.engine.constants;

import java.util.EnumSet;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum SourceTypeEnum {
    BOOL, BOOLEAN, BIT,

    BIGINT, BIGINT_UNSIGNED,

    INT, INT_UNSIGNED,

    INTEGER, INTEGER_UNSIGNED,

    MEDIUMINT, MEDIUMINT_UNSIGNED,

    SMALLINT, SMALLINT_UNSIGNED,

    TINYINT, TINYINT_UNSIGNED,

    BINARY,

    BLOB, LONG_VARBINARY, LONGBLOB, MEDIUMBLOB, TINYBLOB,

    VARBINARY,

    CHAR, ENUM, LONG_VARCHAR, SET, VARCHAR,

    TIME,

    DATE,

    DATETIME, DATE_TIME,

    TIMESTAMP,

    INTERVAL, INTERVALYEAR, INTERVALDAY,

    DECIMAL, DECIMAL_UNSIGNED, NUMERIC,

    DOUBLE, DOUBLE_PRECISION,

    FLOAT, REAL,

    LIST,

    JSON, TEXT,

    STRUCT,
    ;

    /**
     * 类型名到枚举的映射, 无符号整数类型映射为对应的有符号类型
     */
    static final Map<String, SourceTypeEnum> MAPPING =
            EnumSet.allOf(SourceTypeEnum.class).stream().collect(Collectors.toMap(Enum::name, Function.identity()));

    static {
        // Runs after MAPPING's initializer, so these puts overwrite the identity entries;
        // "INT_UNSIGNED" then yields INT rather than INT_UNSIGNED.
        MAPPING.put(TINYINT_UNSIGNED.name(), TINYINT);
        MAPPING.put(SMALLINT_UNSIGNED.name(), SMALLINT);
        MAPPING.put(MEDIUMINT_UNSIGNED.name(), MEDIUMINT);
        MAPPING.put(INT_UNSIGNED.name(), INT);
        MAPPING.put(INTEGER_UNSIGNED.name(), INTEGER);
        MAPPING.put(BIGINT_UNSIGNED.name(), BIGINT);
    }

    public static SourceTypeEnum getInstance(String sourceType) {
        // Lookup is by exact constant name, so "int" or "DOUBLE PRECISION" falls back to VARCHAR.
        return MAPPING.getOrDefault(sourceType, VARCHAR);
    }
}
