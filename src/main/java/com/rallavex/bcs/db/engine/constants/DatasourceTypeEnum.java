/*
 * Registers each supported datasource kind with four things: its lookup key, a factory for its
 * metadata executor, the GUID inspector it applies, and the class its JSON config is parsed into.
 * Each constant also overrides the Air source type and the Presto connector name and properties
 * for its kind. A kind found with fromValue parses a stored config through datasourceConfig, which
 * yields the config subclass that the POSTGRESQL overrides check for. That result then feeds
 * prestoProperties, airConnectConfig or createMetadataExecutor. SQLSERVER, MONGODB and MAXCOMPUTE
 * throw UnsupportedOperationException from their Air source type and Presto overrides.
 */
package com.rallavex.bcs.db.engine.constants;

import com.alibaba.fastjson.JSON;
import com.rallavex.bcs.db.engine.adaptor.GuidInspector;
import com.rallavex.bcs.db.engine.air.AirConfigMapping;
import com.rallavex.bcs.db.engine.direct.DirectMetadataExecutor;
import com.rallavex.bcs.db.engine.direct.hive.thrift.ThriftHiveMetadataExecutor;
import com.rallavex.bcs.db.engine.direct.jdbc.MysqlMetadataExecutor;
import com.rallavex.bcs.db.engine.direct.jdbc.PostgresMetadataExecutor;
import com.rallavex.bcs.db.engine.direct.mc.McMetadataExecutor;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.HiveDatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.McDatasourceConfig;
import com.rallavex.bcs.db.engine.model.datasource.PostgresDatasourceConfig;
import com.rallavex.bcs.db.engine.trino.PrestoConfigMapping;
import com.rallavex.tardis.sdk.client.metadata.dto.ConnectConfig;
import com.rallavex.tardis.sdk.client.metadata.dto.Source;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 数据源类型枚举
 */
public enum DatasourceTypeEnum implements AirConfigMapping, PrestoConfigMapping,
        GuidInspector, DialectType {

    /**
     * Reads metadata over Thrift and keeps GUIDs unchanged; its Presto connector name and
     * properties are also reused by HIVE3.
     */
    HIVE2(
            "hive2",
            ThriftHiveMetadataExecutor::new,
            GuidInspector.identity(),
            HiveDatasourceConfig.class) {
        @Override
        public Source.Type airSourceType() {
            return Source.Type.HIVE2;
        }

        @Override
        public String prestoConnectorName() {
            return "hive";
        }

        @Override
        public Map<String, Object> prestoProperties(DatasourceConfig datasourceConfig) {
            return ImmutableMap
                    .<String, Object>builder()
                    .put("hive.metastore.uri", String.format("thrift://%s:%s",
                            datasourceConfig.getHostname(), datasourceConfig.getPort()))
                    .put("hive.config.resources", "/data/presto/etc/catalog/hdfs-site.xml")
                    .put("hive.metastore.username", Objects.isNull(datasourceConfig.getUsername()) ? ""
                            : datasourceConfig.getUsername())
                    // Always allow drop table
                    .put("hive.allow-drop-table", "true")
                    .put("hive.allow-rename-table", "true")
                    .put("hive.recursive-directories", "true")
                    .put("hive.bucket-execution", "false")
                    .put("hive.hive-views.enabled", "true")
                    .put("hive.hive-views.legacy-translation", "true")
                    .build();
        }
    },
    /**
     * Differs from HIVE2 only in its lookup key and Air source type; connector name and properties
     * delegate to HIVE2, so editing HIVE2's settings changes both.
     */
    HIVE3(
            "hive3",
            ThriftHiveMetadataExecutor::new,
            GuidInspector.identity(),
            HiveDatasourceConfig.class) {
        @Override
        public Source.Type airSourceType() {
            return Source.Type.HIVE3;
        }

        @Override
        public String prestoConnectorName() {
            return HIVE2.prestoConnectorName();
        }

        @Override
        public Map<String, Object> prestoProperties(DatasourceConfig datasourceConfig) {
            return HIVE2.prestoProperties(datasourceConfig);
        }
    },
    /**
     * The only constant that uses GuidInspector.quote() instead of identity().
     */
    MYSQL(
            "mysql",
            MysqlMetadataExecutor::new,
            GuidInspector.quote(),
            DatasourceConfig.class) {
        @Override
        public Source.Type airSourceType() {
            return Source.Type.MYSQL;
        }

        @Override
        public String prestoConnectorName() {
            return "mysql";
        }

        @Override
        public Map<String, Object> prestoProperties(DatasourceConfig datasourceConfig) {
            return ImmutableMap.<String, Object>builder()
                    .put("connection-url", String.format("jdbc:mysql://%s:%s", datasourceConfig.getHostname(), datasourceConfig.getPort()))
                    .put("connection-user", datasourceConfig.getUsername())
                    .put("connection-password", datasourceConfig.getPassword())
                    .build();
        }
    },
    POSTGRESQL(
            "postgresql",
            PostgresMetadataExecutor::new,
            GuidInspector.identity(),
            PostgresDatasourceConfig.class) {

        @Override
        public Source.Type airSourceType() {
            return Source.Type.POSTGRESQL;
        }

        @Override
        public String prestoConnectorName() {
            return "postgresql";
        }

        // Requires the Postgres subclass, as produced by datasourceConfig for this constant, and
        // adds its database name on top of the ConnectConfig built by the enum-level
        // airConnectConfig. Any other config type throws IllegalArgumentException.
        @Override
        public ConnectConfig airConnectConfig(DatasourceConfig datasourceConfig) {
            if (!(datasourceConfig instanceof PostgresDatasourceConfig)) {
                throw new IllegalArgumentException("config type must be PostgresDatasourceConfig.");
            }
            ConnectConfig connectConfig = super.airConnectConfig(datasourceConfig);
            connectConfig.setDatabaseName(((PostgresDatasourceConfig) datasourceConfig).getDatabaseName());
            return connectConfig;
        }

        @Override
        public Map<String, Object> prestoProperties(DatasourceConfig datasourceConfig) {
            // A non-Postgres config here throws EngineException ILLEGAL_ARGUMENT, not the
            // IllegalArgumentException thrown by airConnectConfig above.
            if (!(datasourceConfig instanceof PostgresDatasourceConfig)) {
                throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
            }
            PostgresDatasourceConfig postgresDatasourceConfig = (PostgresDatasourceConfig) datasourceConfig;
            return ImmutableMap.<String, Object>builder()
                    .put("connection-url", String.format("jdbc:postgresql://%s:%s/%s", datasourceConfig.getHostname(),
                            datasourceConfig.getPort(), postgresDatasourceConfig.getDatabaseName()))
                    .put("connection-user", datasourceConfig.getUsername())
                    .put("connection-password", datasourceConfig.getPassword())
                    .put("case-insensitive-name-matching", "true")
                    .build();
        }
    },
    /**
     * Its factory returns null, so createMetadataExecutor yields null; the three overridden Presto
     * and Air methods throw UnsupportedOperationException.
     */
    SQLSERVER(
            "sqlserver",
            it -> null,
            GuidInspector.identity(),
            DatasourceConfig.class
    ) {
        @Override
        public Map<String, Object> prestoProperties(DatasourceConfig datasourceConfig) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String prestoConnectorName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Source.Type airSourceType() {
            throw new UnsupportedOperationException();
        }
    },
    /**
     * Behaves like SQLSERVER: null executor, and the overridden Presto and Air lookups throw.
     */
    MONGODB(
            "mongodb",
            it -> null,
            GuidInspector.identity(),
            DatasourceConfig.class
    ){
        @Override
        public Map<String, Object> prestoProperties(DatasourceConfig datasourceConfig) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String prestoConnectorName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Source.Type airSourceType() {
            throw new UnsupportedOperationException();
        }
    },

    /**
     * Has a real metadata executor but, like SQLSERVER, throws for the Presto connector and the
     * Air source type.
     */
    MAXCOMPUTE(
            "maxcompute",
            McMetadataExecutor::new,
            GuidInspector.identity(),
            McDatasourceConfig.class

    ) {
        @Override
        public String prestoConnectorName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Map<String, Object> prestoProperties(DatasourceConfig datasourceConfig) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Source.Type airSourceType() {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Lowercase key matched exactly by fromValue; distinct from name(), which dialectType returns.
     */
    final String value;

    /**
     * The constructor references create a fresh executor on every call; the SQLSERVER and MONGODB
     * lambdas return null.
     */
    final Function<DirectEngineConfig, DirectMetadataExecutor> metadataFactory;

    final GuidInspector inspector;

    /**
     * Target class for JSON parsing in datasourceConfig, so the parsed object keeps kind-specific
     * fields such as the Postgres database name.
     */
    final Class<? extends DatasourceConfig> catalogConfigClass;

    public String getValue() {
        return value;
    }

    /**
     * Parses with fastjson into this kind's config class, e.g. POSTGRESQL yields a
     * PostgresDatasourceConfig, although the declared return type is the base class.
     */
    public DatasourceConfig datasourceConfig(String config) {
        return JSON.parseObject(config, this.catalogConfigClass);
    }

    /**
     * Returns the constant name such as "POSTGRESQL", not the lowercase value.
     */
    @Override
    public String dialectType() {
        return this.name();
    }

    @Override
    public Guid inspect(Guid guid) {
        return inspector.inspect(guid);
    }

    /**
     * Built during static initialisation after all constants exist; Collectors.toMap throws
     * IllegalStateException on a repeated key, so each constant's value must be unique.
     */
    private static final Map<String, DatasourceTypeEnum> CONSTANTS =
            Arrays.stream(values()).collect(Collectors.toMap(DatasourceTypeEnum::getValue, Function.identity()));

    /**
     * Exact, case-sensitive lookup: "mysql" finds MYSQL, while "MySQL" or an unregistered value
     * returns null rather than throwing.
     */
    public static DatasourceTypeEnum fromValue(String value) {
        return CONSTANTS.get(value);
    }

    public DirectMetadataExecutor createMetadataExecutor(DirectEngineConfig engineConfig) {
        return metadataFactory.apply(engineConfig);
    }

    DatasourceTypeEnum(String value,
                       Function<DirectEngineConfig, DirectMetadataExecutor> metadataFactory, GuidInspector inspector,
                       Class<? extends DatasourceConfig> catalogConfigClass) {
        this.value = value;
        this.metadataFactory = metadataFactory;
        this.inspector = inspector;
        this.catalogConfigClass = catalogConfigClass;
    }
}
