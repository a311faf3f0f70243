package com.rallavex.bcs.db.engine.model.datasource;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * MaxCompute 数据源配置: the service endpoint and the project that stands in for the schema
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class McDatasourceConfig extends DatasourceConfig {

    /**
     * The endpoint is set separately from the inherited hostname and port.
     */
    private String endpoint;

    private String project;
}
