/*
 * Holds engine-wide constants; MAX_QUERY_TIME evaluates to 10 * 60 * 1000 = 600000.
 */
package com.rallavex.bcs.db.engine.constants;

public class GlobalConstants {
    /**
     * 引擎最大的查询时间
     */
    public static Long MAX_QUERY_TIME = 10 * 60 * 1000L;
}
