/*
 * Lower-cases a catalog name with the root locale, so the result does not depend on the default
 * locale; null passes through unchanged.
 */
package com.rallavex.bcs.db.engine.utils;

import java.util.Locale;

public final class PrestoUtils {
    public static String lowerCatalog(String catalog) {
        return catalog == null ? null : catalog.toLowerCase(Locale.ROOT);
    }

    private PrestoUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
