package com.rallavex.tardis.sdk.engine;

import java.time.LocalDate;

/**
 * Part of the AIR engine stand-in: the SQL functions that the engine offers and AirSqlHelper's view
 * SQL calls, registered in each CUSTOM catalog's database.
 */
public final class AirFunctions {

    private AirFunctions() {
    }

    public static boolean isNumeric(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isDate(String value) {
        try {
            LocalDate.parse(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String convertFrom(String value, String format) {
        return value;
    }
}
