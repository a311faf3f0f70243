/*
 * Resolves a Presto type string to a PrestoType constant by the same weighted prefix rule as
 * PrestoDataTypeEnum, but returns the matching constant itself rather than a source type, with
 * VARCHAR as the fallback.
 */
package com.rallavex.bcs.db.engine.constants;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Presto数据类型
 */
public enum PrestoType {
    BOOLEAN("boolean", -1),

    TINYINT("tinyint", -1),

    SMALLINT("smallint", -1),

    INTEGER("integer", -1),

    BIGINT("bigint", -1),

    REAL("real", -1),

    DOUBLE("double", -1),

    DECIMAL("decimal", -1),

    VARCHAR("varchar", -1),

    CHAR("char", -1),

    VARBINARY("varbinary", -1),

    JSON("json", -1),

    DATE("date", -1),

    TIME("time", -1),

    TIMESTAMP("timestamp", 1),

    ;

    private final String type;

    final int weight;

    PrestoType(String type, int weight) {
        this.type = type;
        this.weight = weight;
    }

    /**
     * Gives a constant the default weight -1, so it is tried after TIMESTAMP.
     */
    PrestoType(String type) {
        this.type = type;
        this.weight = -1;
    }

    public String getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Tries TIMESTAMP (weight 1) first, then the rest in reverse declaration order, so
     * "timestamp(3)" is not taken by TIME's "time" prefix.
     */
    static final Comparator<PrestoType> SORTED_COMPARATOR = Comparator
            .comparingInt(PrestoType::getWeight)
            .thenComparing(Enum::ordinal)
            .reversed();

    static final PrestoType[] SORTED_VALUES = Arrays.stream(values())
            .sorted(SORTED_COMPARATOR)
            .toArray(PrestoType[]::new);

    public static PrestoType getInstance(String type) {
        for (PrestoType prestoType : SORTED_VALUES) {
            if (prestoType.getType().equalsIgnoreCase(type) ||
                    type.startsWith(prestoType.getType())) {
                return prestoType;
            }
        }
        // Reached for unknown types and for uppercase parameterized ones; a null type throws at
        // startsWith.
        return VARCHAR;
    }
}
