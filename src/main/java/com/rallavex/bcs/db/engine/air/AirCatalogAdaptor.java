/*
 * Creates, updates, tests and deletes catalogs and schemas on the AIR engine, and refreshes its
 * cached metadata, through the SDK's MetadataClient with one remote call per method. Each public
 * method first validates its arguments and throws EngineException with ILLEGAL_ARGUMENT if they
 * are missing, then gets a client from getClient and sends one request. Create, update and test
 * share one way of building a Source: the DatasourceConfig's type enum supplies the AIR source
 * type and connection config, and the shared DEFAULT refresh config is attached. Most methods turn
 * a failed Result or any exception into INTERNAL_ERROR, but testCatalog returns false instead and
 * clearCatalogCache treats a socket timeout as success.
 */
package com.rallavex.bcs.db.engine.air;

import com.alibaba.fastjson.JSON;
import com.rallavex.bcs.db.engine.adaptor.CatalogAdaptor;
import com.rallavex.bcs.db.engine.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.tardis.sdk.client.Result;
import com.rallavex.tardis.sdk.client.metadata.MetadataClient;
import com.rallavex.tardis.sdk.client.metadata.dto.Catalog;
import com.rallavex.tardis.sdk.client.metadata.dto.RefreshConfig;
import com.rallavex.tardis.sdk.client.metadata.dto.Source;
import com.rallavex.tardis.sdk.client.metadata.reqresp.CatalogCreateRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.CatalogDeleteRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.CatalogRefreshRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.CatalogUpdateRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.RefreshPath;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaCreateRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaDeleteRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SourceCheckRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SourceCheckResponse;
import com.rallavex.tardis.sdk.client.metadata.reqresp.TableRefreshRequest;
import com.rallavex.tardis.sdk.common.Config;
import com.rallavex.tardis.sdk.common.Sdk;
import com.dtflys.forest.exceptions.ForestRuntimeException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AIR方言Catalog操作适配类
 *
 */
public class AirCatalogAdaptor implements CatalogAdaptor {
    private static final Logger log = LoggerFactory.getLogger(AirCatalogAdaptor.class);

    /**
     * A single RefreshConfig, built with its no-arg constructor, shared by every Source this class
     * builds, so any change to it would reach all later requests.
     */
    private static final RefreshConfig DEFAULT = new RefreshConfig();

    /**
     * Creates catalog catalogName, choosing its type from the AIR_SYSTEM_SOURCE flag, which counts
     * as false when unset. A CUSTOM catalog is sent with an empty Source and accepts a null
     * catalogConfig. A SOURCE catalog needs catalogConfig and its datasource type. The return
     * value is the Result's Boolean payload.
     */
    @Override
    public boolean addCatalog(String catalogName, EngineConfig engineConfig, DatasourceConfig catalogConfig) {
        if (StringUtils.isBlank(catalogName) || Objects.isNull(engineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        MetadataClient metadataClient = getClient(engineConfig);

        // 如果是系统级别的catalog,类型为CUSTOM,否则为SOURCE
        Catalog.Type type = engineConfig.getValue(EngineConfigKey.AIR_SYSTEM_SOURCE, false)
                ? Catalog.Type.CUSTOM : Catalog.Type.SOURCE;

        Source source = new Source();
        CatalogCreateRequest request = new CatalogCreateRequest(catalogName, type, source);
        // Only SOURCE catalogs carry connection details, so the null checks on catalogConfig sit
        // here and not with the first argument check.
        if (type == Catalog.Type.SOURCE) {
            if (Objects.isNull(catalogConfig)) {
                throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
            }

            DatasourceTypeEnum datasourceType = catalogConfig.getDatasourceType();
            if (Objects.isNull(datasourceType)) {
                throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
            }
            source.setConnectConfig(datasourceType.airConnectConfig(catalogConfig));
            source.setType(datasourceType.airSourceType());
            source.setRefreshConfig(DEFAULT);
        }
        try {
            Result<Boolean> result = metadataClient.createCatalog(request);
            // The EngineException thrown here is caught by the catch below and wrapped again, so
            // callers get an INTERNAL_ERROR whose cause holds the remote code and message.
            if (!result.isSuccess()) {
                throw new EngineException(EngineErrorCode.INTERNAL_ERROR, "code: " + result.getErrorCode()
                        + " message: " + result.getErrorMsg());
            }
            return result.getData();
        } catch (Exception engEx) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, engEx);
        }
    }

    /**
     * Creates a schema from the catalog and schema parts of the Guid; any table part is ignored.
     * Failures are reported the same way as in addCatalog.
     */
    @Override
    public boolean addSchema(Guid schemaGuid, EngineConfig engineConfig) {
        if (Objects.isNull(schemaGuid) || Objects.isNull(engineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        MetadataClient metadataClient = getClient(engineConfig);
        SchemaCreateRequest request = new SchemaCreateRequest(schemaGuid.getCatalog(), schemaGuid.getSchema());
        try {
            Result<Boolean> result = metadataClient.createSchema(request);
            if (!result.isSuccess()) {
                throw new EngineException(EngineErrorCode.INTERNAL_ERROR, "code: " + result.getErrorCode()
                        + " message: " + result.getErrorMsg());
            }
            return result.getData();
        } catch (Exception engEx) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, engEx);
        }
    }

    /**
     * Deletes the schema named by the catalog and schema parts of the Guid, reporting failures the
     * same way as addSchema.
     */
    @Override
    public boolean deleteSchema(Guid schemaGuid, EngineConfig engineConfig) {
        if (Objects.isNull(schemaGuid) || Objects.isNull(engineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        MetadataClient metadataClient = getClient(engineConfig);
        SchemaDeleteRequest request = new SchemaDeleteRequest(schemaGuid.getCatalog(), schemaGuid.getSchema());
        try {
            Result<Boolean> result = metadataClient.deleteSchema(request);
            if (!result.isSuccess()) {
                throw new EngineException(EngineErrorCode.INTERNAL_ERROR, "code: " + result.getErrorCode()
                        + " message: " + result.getErrorMsg());
            }
            return result.getData();
        } catch (Exception engEx) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, engEx);
        }
    }

    /**
     * Replaces the source of an existing catalog. Unlike addCatalog, it does not read the
     * AIR_SYSTEM_SOURCE flag, so catalogConfig and its datasource type are always required.
     */
    @Override
    public boolean updateCatalog(String catalogName, EngineConfig engineConfig, DatasourceConfig catalogConfig) {
        if (StringUtils.isBlank(catalogName) || Objects.isNull(engineConfig)
                || Objects.isNull(catalogConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        DatasourceTypeEnum datasourceType = catalogConfig.getDatasourceType();
        if (Objects.isNull(datasourceType)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        MetadataClient metadataClient = getClient(engineConfig);
        CatalogUpdateRequest request = new CatalogUpdateRequest();
        request.setCatalogName(catalogName);
        Source source = new Source();
        source.setType(datasourceType.airSourceType());
        source.setConnectConfig(datasourceType.airConnectConfig(catalogConfig));
        source.setRefreshConfig(DEFAULT);
        request.setSource(source);

        try {
            Result<Boolean> result = metadataClient.updateCatalog(request);
            if (!result.isSuccess()) {
                throw new EngineException(EngineErrorCode.INTERNAL_ERROR, "code: " + result.getErrorCode()
                        + " message: " + result.getErrorMsg());
            }
            return result.getData();
        } catch (Exception engEx) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, engEx);
        }
    }

    /**
     * Checks whether the source described by catalogConfig is reachable and healthy, without
     * naming a catalog. Missing arguments still throw ILLEGAL_ARGUMENT. A failed Result or any
     * exception from the call is logged as a warning and returns false, so callers cannot tell
     * "unhealthy" from "could not check".
     */
    @Override
    public boolean testCatalog(EngineConfig engineConfig, DatasourceConfig catalogConfig) {
        if (Objects.isNull(engineConfig) || Objects.isNull(catalogConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        DatasourceTypeEnum datasourceType = catalogConfig.getDatasourceType();
        if (Objects.isNull(datasourceType)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        MetadataClient metadataClient = getClient(engineConfig);

        SourceCheckRequest request = new SourceCheckRequest();
        Source source = new Source();
        source.setType(datasourceType.airSourceType());
        source.setConnectConfig(datasourceType.airConnectConfig(catalogConfig));
        source.setRefreshConfig(DEFAULT);
        request.setSource(source);

        try {
            Result<SourceCheckResponse> result = metadataClient.checkSourceStatus(request);
            if (result.isSuccess()) {
                // The health flag comes from the response payload, not from isSuccess; a
                // successful call can still report an unhealthy source.
                return result.getData().isHealthy();
            } else {
                if (log.isWarnEnabled()) {
                    log.warn("AIR#testCatalog error, code:{}, message:{}", result.getErrorCode(), result.getErrorMsg());
                }
                return false;
            }
        } catch (Exception engEx) {
            //A failed check call is treated as an unhealthy Catalog.
            if (log.isWarnEnabled()) {
                log.warn("AIR#testCatalog error", engEx);
            }
            return false;
        }
    }

    /**
     * Deletes catalog catalogName, reporting failures the same way as addCatalog.
     */
    @Override
    public boolean deleteCatalog(String catalogName, EngineConfig engineConfig) {
        if (StringUtils.isBlank(catalogName) || Objects.isNull(engineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        MetadataClient metadataClient = getClient(engineConfig);
        CatalogDeleteRequest request = new CatalogDeleteRequest(catalogName);
        try {
            Result<Boolean> result = metadataClient.deleteCatalog(request);
            if (!result.isSuccess()) {
                throw new EngineException(EngineErrorCode.INTERNAL_ERROR, "code: " + result.getErrorCode()
                        + " message: " + result.getErrorMsg());
            }
            return result.getData();
        } catch (Exception engEx) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, engEx);
        }
    }

    /**
     * Asks AIR to refresh the named catalog, passing true as the second argument of
     * refreshCatalog.
     */
    @Override
    public boolean clearCatalogCache(String catalogName, EngineConfig engineConfig) {
        if (StringUtils.isBlank(catalogName) || Objects.isNull(engineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        MetadataClient metadataClient = getClient(engineConfig);
        CatalogRefreshRequest request = new CatalogRefreshRequest();
        request.setCatalogName(catalogName);
        try {
            Result<Boolean> result = metadataClient.refreshCatalog(request, true);
            if (!result.isSuccess()) {
                throw new EngineException(EngineErrorCode.INTERNAL_ERROR, "code: " + result.getErrorCode()
                        + " message: " + result.getErrorMsg());
            }
            return result.getData();
        } catch (ForestRuntimeException forestRuntimeException) {
            // 刷新超时(SocketTimeoutException)视为成功，其他异常照常抛出
            Throwable forestThrowable = forestRuntimeException.getCause();
            // Only the direct cause of the Forest exception is checked. A timeout nested deeper
            // falls through and is thrown as INTERNAL_ERROR. The EngineException thrown for a
            // failed Result is not a ForestRuntimeException, so it reaches the generic catch
            // below.
            if (forestThrowable instanceof SocketTimeoutException) {
                return true;
            }
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, forestRuntimeException);
        } catch (Exception e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
    }

    /**
     * Refreshes many tables in one request. engineConfig is checked first, so a null config throws
     * even when there are no tables. A null or empty collection then returns true without
     * contacting AIR.
     */
    @Override
    public boolean clearTableCache(Collection<Guid> tableGuidCollection, EngineConfig engineConfig) {
        if (Objects.isNull(engineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return true;
        }

        MetadataClient metadataClient = getClient(engineConfig);
        TableRefreshRequest request = new TableRefreshRequest();
        List<RefreshPath> refreshPathList = new ArrayList<>();
        request.setRefreshPathList(refreshPathList);
        // Each Guid becomes one RefreshPath in the order iterated; duplicates are sent as they
        // are.
        for (Guid guid : tableGuidCollection) {
            RefreshPath refreshPath = new RefreshPath();
            refreshPath.setCatalogName(guid.getCatalog());
            refreshPath.setSchemaName(guid.getSchema());
            refreshPath.setTableName(guid.getTable());
            refreshPathList.add(refreshPath);
        }
        try {
            Result<Boolean> result = metadataClient.refreshTable(request);
            if (!result.isSuccess()) {
                throw new EngineException(EngineErrorCode.INTERNAL_ERROR, "code: " + result.getErrorCode()
                        + " message: " + result.getErrorMsg());
            }
            // The full Result is logged as JSON only when the call succeeds; failures are already
            // thrown above.
            log.info("refreshTable result:{}", JSON.toJSONString(result));
            return result.getData();
        } catch (Exception engEx) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, engEx);
        }
    }

    @Override
    public EngineTypeEnum engineType() {
        return EngineTypeEnum.AIR;
    }

    /**
     * Looks up the Sdk for this EngineConfig in the AirCacheAdaptor singleton's cache, then builds
     * a new MetadataClient on every call, using the config's user and password and a fresh Config.
     */
    private MetadataClient getClient(EngineConfig config) {
        Sdk sdk = AirCacheAdaptor.getInstance().getCache(config);
        return sdk.build(MetadataClient.class, config.getUser(), config.getPassword(), new Config());
    }
}
