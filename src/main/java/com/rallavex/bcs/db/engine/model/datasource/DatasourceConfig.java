/*
 * Connection settings shared by the datasource subclasses; the port is kept as text and parsed by
 * executors that need a number.
 */
package com.rallavex.bcs.db.engine.model.datasource;

import com.rallavex.bcs.db.engine.constants.DatasourceTypeEnum;

import lombok.Data;

/**
 * 数据源配置信息
 */
@Data
public class DatasourceConfig {

    private DatasourceTypeEnum datasourceType;

    private String hostname;

    private String port;

    private String username;

    private String password;
}
