/*
 * Maps a Presto column type string, such as "varchar(255)" or "timestamp(3)", to the engine's
 * SourceTypeEnum. Each constant pairs a lowercase Presto type prefix with a source type and a
 * weight. getInstance walks the constants in weight-sorted order, returns the first whose prefix
 * matches, and falls back to VARCHAR.
 */
package com.rallavex.bcs.db.engine.constants;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Presto数据类型
 */
public enum PrestoDataTypeEnum {
    /**
     * boolean
     */
    BOOLEAN("boolean", SourceTypeEnum.BOOLEAN, -1),

    /**
     * tinyint
     */
    TINYINT("tinyint", SourceTypeEnum.TINYINT, -1),

    /**
     * smallint
     */
    SMALLINT("smallint", SourceTypeEnum.SMALLINT, -1),

    /**
     * integer
     */
    INTEGER("integer", SourceTypeEnum.INTEGER, -1),

    /**
     * bigint
     */
    BIGINT("bigint", SourceTypeEnum.BIGINT, -1),

    /**
     * real
     */
    REAL("real", SourceTypeEnum.REAL, -1),

    /**
     * double
     */
    DOUBLE("double", SourceTypeEnum.DOUBLE, -1),

    /**
     * decimal
     */
    DECIMAL("decimal", SourceTypeEnum.DECIMAL, -1),

    /**
     * varchar
     */
    VARCHAR("varchar", SourceTypeEnum.VARCHAR, -1),

    /**
     * char
     */
    CHAR("char", SourceTypeEnum.CHAR, -1),

    /**
     * varbinary
     */
    VARBINARY("varbinary", SourceTypeEnum.VARBINARY, -1),

    /**
     * json
     */
    JSON("json", SourceTypeEnum.JSON, -1),

    /**
     * date
     */
    DATE("date", SourceTypeEnum.DATE, -1),

    /**
     * time
     */
    TIME("time", SourceTypeEnum.TIME, -1),

    /**
     * timestamp
     */
    TIMESTAMP("timestamp", SourceTypeEnum.TIMESTAMP, 1),
    ;

    private final String type;

    private final SourceTypeEnum sourceType;

    /**
     * Ranks the constant in lookup order, where a higher weight is tried earlier; only TIMESTAMP
     * has 1 and the rest share -1.
     */
    private final int weight;

    PrestoDataTypeEnum(String type, SourceTypeEnum sourceType, int weight) {
        this.type = type;
        this.sourceType = sourceType;
        this.weight = weight;
    }

    int getWeight() {
        return this.weight;
    }

    String getType() {
        return type;
    }

    /**
     * Reversing the whole chain puts the highest weight first and, among equal weights, the
     * later-declared constant first, giving TIMESTAMP, TIME, DATE, JSON, VARBINARY, CHAR, VARCHAR
     * and so on down to BOOLEAN.
     */
    static final Comparator<PrestoDataTypeEnum> SORTED_COMPARATOR = Comparator
            .comparingInt(PrestoDataTypeEnum::getWeight)
            .thenComparing(Enum::ordinal)
            .reversed();

    static final PrestoDataTypeEnum[] SORTED_VALUES = Arrays.stream(values())
            .sorted(SORTED_COMPARATOR)
            .toArray(PrestoDataTypeEnum[]::new);

    /**
     * 获取匹配的SourceType
     *
     * @param prestoTypeStr presto类型字符串
     * @return SourceTypeEnum
     */
    public static SourceTypeEnum getInstance(String prestoTypeStr) {
        for (PrestoDataTypeEnum prestoDataTypeEnum : SORTED_VALUES) {
            // Either an exact case-insensitive match or a case-sensitive prefix match counts. For
            // example, "timestamp(6) with time zone" also starts with "time", so TIMESTAMP must be
            // tried before TIME to win. prestoTypeStr must be non-null, since startsWith is called
            // on it.
            if (prestoDataTypeEnum.getType().equalsIgnoreCase(prestoTypeStr) ||
                    prestoTypeStr.startsWith(prestoDataTypeEnum.getType())) {
                return prestoDataTypeEnum.sourceType;
            }
        }
        // Unrecognized types, such as "array(integer)" or an uppercase "VARCHAR(10)", end here.
        return SourceTypeEnum.VARCHAR;
    }
}
