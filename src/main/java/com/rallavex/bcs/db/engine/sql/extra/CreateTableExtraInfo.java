/*
 * Empty base type for engine-specific create-table options; the Hive options extend it.
 */
package com.rallavex.bcs.db.engine.sql.extra;

public class CreateTableExtraInfo {

}
