/*
 * Exposes a dialect name; EngineTypeEnum and DatasourceTypeEnum return their constant names.
 */
package com.rallavex.bcs.db.engine.constants;

@FunctionalInterface
public interface DialectType {

    String dialectType();

}
