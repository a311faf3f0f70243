/*
 * Maps Dremio type names to SourceTypeEnum by checking candidates in a fixed order. It takes the
 * first candidate whose type text equals the input ignoring case, or is a prefix of it.
 */
package com.rallavex.bcs.db.engine.constants;

import java.util.Arrays;
import java.util.Comparator;

public enum DremioDataTypeEnum {
    /**
     * 原来dremio离谱的枚举转换
     */
    NATIONAL_CHARACTER(SourceTypeEnum.VARCHAR, -1, "NATIONAL CHARACTER"),

    NATIONAL_CHARACTER_VARYING(SourceTypeEnum.VARCHAR, -1, "NATIONAL CHARACTER VARYING"),

    CHARACTER(SourceTypeEnum.CHAR, -1),

    CHARACTER_VARYING(SourceTypeEnum.VARCHAR, -1, "CHARACTER VARYING"),

    BINARY(SourceTypeEnum.BINARY, -1),

    BINARY_VARYING(SourceTypeEnum.VARBINARY, -1, "BINARY VARYING"),

    BOOLEAN(SourceTypeEnum.BOOLEAN, -1),

    TINYINT(SourceTypeEnum.TINYINT, -1),

    SMALLINT(SourceTypeEnum.SMALLINT, -1),

    INTEGER(SourceTypeEnum.INTEGER, -1),

    BIGINT(SourceTypeEnum.BIGINT, -1),

    FLOAT(SourceTypeEnum.FLOAT, -1),

    DOUBLE(SourceTypeEnum.DOUBLE, -1),

    DECIMAL(SourceTypeEnum.DECIMAL, -1),

    DATE(SourceTypeEnum.DATE, -1),

    TIME(SourceTypeEnum.TIME, -1),

    TIMESTAMP(SourceTypeEnum.TIMESTAMP, -1),

    INTERVAL(SourceTypeEnum.INTERVAL, -1),

    INTERVAL_YEAR_TO_MONTH(SourceTypeEnum.INTERVALYEAR, -1, "INTERVAL YEAR TO MONTH"),

    INTERVAL_DAY_TO_SECOND(SourceTypeEnum.INTERVALDAY, -1, "INTERVAL DAY TO SECOND"),

    LIST(SourceTypeEnum.LIST, -1),

    MAP(SourceTypeEnum.STRUCT, -1);

    private final SourceTypeEnum sourceType;
    private final int weight;
    /**
     * Text matched against the input: the constant name, or the spaced SQL form where one is
     * passed in.
     */
    private final String type;

    DremioDataTypeEnum(SourceTypeEnum sourceType, int weight) {
        this.sourceType = sourceType;
        this.weight = weight;
        this.type = this.name();
    }

    DremioDataTypeEnum(SourceTypeEnum sourceType, int weight, String type) {
        this.sourceType = sourceType;
        this.weight = weight;
        this.type = type;
    }

    int getWeight() {
        return weight;
    }

    String getType() {
        return type;
    }

    /**
     * Every weight is -1, so order comes from ordinal alone. Reversing puts later constants first:
     * MAP, LIST, INTERVAL_DAY_TO_SECOND and so on down to NATIONAL_CHARACTER.
     */
    static final Comparator<DremioDataTypeEnum> SORTED_COMPARATOR = Comparator.comparingInt(
            DremioDataTypeEnum::getWeight).thenComparing(Enum::ordinal).reversed();

    static final DremioDataTypeEnum[] SORTED_VALUES = Arrays.stream(DremioDataTypeEnum.values())
            .sorted(SORTED_COMPARATOR).toArray(DremioDataTypeEnum[]::new);

    /**
     * Null or empty input gives VARCHAR. Names declared after a prefix of theirs are tried first,
     * so "TIMESTAMP(3)" matches TIMESTAMP before TIME, and "INTERVAL DAY TO SECOND" gives
     * INTERVALDAY rather than INTERVAL. The prefix test is case-sensitive, so "timestamp(3)" falls
     * through to VARCHAR.
     */
    public static SourceTypeEnum getInstance(String airDataType) {
        if (airDataType == null || airDataType.isEmpty()) {
            return SourceTypeEnum.VARCHAR;
        }
        for (DremioDataTypeEnum dremioDataTypeEnum : SORTED_VALUES) {
            if (dremioDataTypeEnum.getType().equalsIgnoreCase(airDataType) || airDataType.startsWith(dremioDataTypeEnum.getType())) {
                return dremioDataTypeEnum.sourceType;
            }
        }
        // Default to VARCHAR when nothing matches
        return SourceTypeEnum.VARCHAR;
    }
}
