package com.rallavex.bcs.db.engine.model.datasource;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Hive 数据源配置: hostname and port are those of the metastore's Thrift service
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class HiveDatasourceConfig extends DatasourceConfig {
}
