/*
 * Datasource kinds; SqlHelpSelector maps each constant to its own helper.
 */
package com.rallavex.bcs.db.engine.sql.constants;

public enum DatasourceTypeEnum {
    HIVE2,
    MYSQL,
    POSTGREST,
    AIR,
    PRESTO,
    MC,
}
