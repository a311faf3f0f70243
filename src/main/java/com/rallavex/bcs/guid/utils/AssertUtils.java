package com.rallavex.bcs.guid.utils;

/**
 * Argument checks of the guid builders; a failed check throws IllegalArgumentException naming the
 * argument.
 */
@Deprecated
public class AssertUtils {

    /**
     * Rejects null and "", but a whitespace-only value such as " " passes.
     */
    public static void notEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    /**
     * Only null is rejected. The object's contents are not inspected.
     */
    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    private AssertUtils() {
    }
}
