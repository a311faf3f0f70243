package com.rallavex.bcs.db.engine.model.datasource;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * PostgreSQL 数据源配置, with the database that the connection opens
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PostgresDatasourceConfig extends DatasourceConfig {

    /**
     * There is no default, so this is null until set, like every inherited field.
     */
    private String databaseName;
}
