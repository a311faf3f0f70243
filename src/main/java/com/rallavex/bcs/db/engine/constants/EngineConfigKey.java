/*
 * Holds the string keys read from an engine's config map, with some default values. UPLOAD_SCHEMA
 * is read through EngineConfigKeyProcessorEnum, which falls back to FILTER_SCHEMA when it is
 * absent.
 */
package com.rallavex.bcs.db.engine.constants;

import com.google.common.collect.ImmutableList;

import java.util.List;

public interface EngineConfigKey {
    /**
     * 定义engineType的全部key
     */
    String CONFIG = "ENGINE_CONFIG";

    /**
     * 10 * 1000 = 10000, on the same scale as the instance interval default that is documented as
     * 20 seconds.
     */
    Integer DEFAULT_CONNECT_TIME_OUT = 10 * 1000;

    Integer DEFAULT_READ_TIME_OUT = 20 * 1000;

    String CONNECT_TIME_OUT = "CONNECT_TIME_OUT";

    String READ_TIME_OUT = "READ_TIME_OUT";

    String WRITE_TIME_OUT = "WRITE_TIME_OUT";

    String KEY_STORE_PATH = "KEY_STORE_PATH";

    String KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD";

    String MAX_IDLE_CONNECTIONS = "MAX_IDLE_CONNECTIONS";

    String KEEP_ALIVE_DURATION = "KEEP_ALIVE_DURATION";

    /**
     * The constant name differs from its key: the map is read with "SYSTEM_SOURCE".
     */
    String AIR_SYSTEM_SOURCE = "SYSTEM_SOURCE";

    String AIR_ENGINE_TENANT_ID = "AIR_ENGINE_TENANT_ID";

    String AIR_ENGINE_CLOUD_ACCOUNT = "AIR_ENGINE_CLOUD_ACCOUNT";

    Integer DEFAULT_INSTANCE_INTERVAL_TIMEOUT = 20 * 1000;

    /**
     * Api遇到实例重启的等待时间，默认20秒
     */
    String INSTANCE_INTERVAL_TIMEOUT = "INSTANCE_INTERVAL_TIMEOUT";

    /**
     * hive host
     */
    String HIVE_HOST = "HIVE_HOST";

    /**
     * hive port
     */
    String HIVE_PORT = "HIVE_PORT";

    /**
     * hive jdbc url
     */
    String HIVE_JDBC_URL = "HIVE_JDBC_URL";

    String HIVE_USER = "HIVE_USER";

    String HIVE_PASSWORD = "HIVE_PASSWORD";


    /**
     * 过滤Schema
     */
    String FILTER_SCHEMA = "FILTER_SCHEMA";

    /**
     * 上传schema
     */
    String UPLOAD_SCHEMA = "UPLOAD_SCHEMA";

    /**
     * 过滤schema列表
     */
    List<String> DEFAULT_FILTER_SCHEMA_LIST = ImmutableList.of("information_schema", "performance_schema",
        "pg_catalog", "sys");
}
