/*
 * Engine configuration for a direct connection, backed by one DatasourceConfig whose fields
 * fastjson writes flattened into the enclosing JSON object. The dialect comes from the datasource
 * type and the engine type is fixed to NORMAL. Key lookups go to EngineConfigKeyProcessorEnum,
 * which receives both the inherited properties and the datasource config. The no-argument
 * constructor and the setter skip the checks the other constructor makes, so a datasource with a
 * type must be set before getDialectType is called.
 */
package com.rallavex.bcs.db.engine.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.rallavex.bcs.db.engine.constants.DialectType;
import com.rallavex.bcs.db.engine.constants.EngineConfigKeyProcessorEnum;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;

import java.util.Objects;

/**
 * 直连引擎配置信息
 *
 */
public class DirectEngineConfig extends EngineConfig {

    /**
     * 数据源配置信息，转json时不嵌套，字段直接拆开写
     */
    @JSONField(unwrapped = true)
    private DatasourceConfig datasourceConfig;

    /**
     * 构造{@link DirectEngineConfig}
     */
    public DirectEngineConfig() {

    }

    /**
     * 构造{@link DirectEngineConfig}
     *
     * @param datasourceConfig 数据源配置
     */
    public DirectEngineConfig(DatasourceConfig datasourceConfig) {
        // Both checks matter because getDialectType returns the datasource type directly, with no
        // fallback.
        if (Objects.isNull(datasourceConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        if (Objects.isNull(datasourceConfig.getDatasourceType())) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        this.datasourceConfig = datasourceConfig;
    }

    @Override
    public DialectType getDialectType() {
        return datasourceConfig.getDatasourceType();
    }

    @Override
    public <T> T getValue(String key) {
        // How a key resolves is decided by EngineConfigKeyProcessorEnum, and T is not checked
        // here, so the caller's chosen type must match the stored value.
        return EngineConfigKeyProcessorEnum.getValue(properties, datasourceConfig, key);
    }

    @Override
    public EngineTypeEnum getEngineType() {
        return EngineTypeEnum.NORMAL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // DirectEngineConfig, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The inherited fields must match as well, and hashCode mirrors this by mixing in
        // super.hashCode().
        if (!super.equals(o)) {
            return false;
        }
        DirectEngineConfig that = (DirectEngineConfig) o;
        return Objects.equals(datasourceConfig, that.datasourceConfig);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), datasourceConfig);
    }

    public DatasourceConfig getDatasourceConfig() {
        return this.datasourceConfig;
    }

    public void setDatasourceConfig(DatasourceConfig datasourceConfig) {
        this.datasourceConfig = datasourceConfig;
    }

    @Override
    public String toString() {
        // Only datasourceConfig is printed; the inherited fields are left out.
        return "DirectEngineConfig(datasourceConfig=" + this.getDatasourceConfig() + ")";
    }
}
