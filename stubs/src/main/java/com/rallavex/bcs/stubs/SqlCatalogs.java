package com.rallavex.bcs.stubs;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the engine stand-ins in stubs/ (AIR and PRESTO): finds the catalog that a statement
 * names in its qualified table names and takes that catalog part off, so the rest runs on the
 * catalog's own database.
 */
public final class SqlCatalogs {

    private SqlCatalogs() {
    }

    private static Pattern prefix(String catalog) {
        String quoted = Pattern.quote(catalog);
        return Pattern.compile("(?i)(?<![\\w.\"`])(\"" + quoted + "\"|`" + quoted + "`|" + quoted + ")\\.(?=[\\w\"`])");
    }

    /**
     * The first of the catalogs that the SQL names, or null.
     */
    public static String namedCatalog(String sql, Collection<String> catalogs) {
        String found = null;
        int at = Integer.MAX_VALUE;
        for (String catalog : catalogs) {
            Matcher matcher = prefix(catalog).matcher(sql);
            if (matcher.find() && matcher.start() < at) {
                at = matcher.start();
                found = catalog;
            }
        }
        return found;
    }

    public static String withoutCatalog(String sql, String catalog) {
        return prefix(catalog).matcher(sql).replaceAll("");
    }
}
