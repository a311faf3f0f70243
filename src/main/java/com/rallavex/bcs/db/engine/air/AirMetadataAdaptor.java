/*
 * Adapts the engine's metadata lookups (schemas, table search, table lists, table detail) to the
 * SDK's MetadataClient. Each public query checks its arguments, builds a client through getClient,
 * sends one request and turns the reply into Guid lists or a TableData. Failures are mapped the
 * same way in every method. A result that is not successful becomes an EngineException with an
 * operation-specific code when the SDK error code matches that operation's failure code, otherwise
 * INTERNAL_ERROR. EngineExceptions pass through, and any other exception is wrapped as
 * INTERNAL_ERROR.
 */
package com.rallavex.bcs.db.engine.air;

import com.rallavex.bcs.db.engine.adaptor.MetadataAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.convert.TableConvert;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.tardis.sdk.client.ErrorCode;
import com.rallavex.tardis.sdk.client.Result;
import com.rallavex.tardis.sdk.client.metadata.MetadataClient;
import com.rallavex.tardis.sdk.client.metadata.dto.Table;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaListRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaListResponse;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaOrTableSearchRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaOrTableSearchResponse;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SearchType;
import com.rallavex.tardis.sdk.client.metadata.reqresp.TableDetailRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.TableListRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.TableListResponse;
import com.rallavex.tardis.sdk.common.Config;
import com.rallavex.tardis.sdk.common.Sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 元数据查询 适配层
 * MetadataClient 是 SDK 的元数据查询客户端
 *
 */
public class AirMetadataAdaptor implements MetadataAdaptor {

    @Override
    public List<Guid> querySchemaList(EngineConfig engineConfig, String catalogName) {
        // An empty or whitespace-only catalog name counts as blank, and both checks run before any
        // client is built.
        if (StringUtils.isBlank(catalogName) || Objects.isNull(engineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        MetadataClient metadataClient = getClient(engineConfig);
        SchemaListRequest request = new SchemaListRequest(catalogName);
        Result<SchemaListResponse> result;
        try {
            result = metadataClient.listSchema(request);
            if (!result.isSuccess()) {
                // The SDK code is compared ignoring case; a match yields GET_SCHEMA_LIST_ERROR
                // with only the message, any other code falls through to INTERNAL_ERROR carrying
                // both code and message.
                if (ErrorCode.GET_SCHEMA_LIST_FAIL.getCode().equalsIgnoreCase(result.getErrorCode())) {
                    throw new EngineException(EngineErrorCode.GET_SCHEMA_LIST_ERROR,
                            " message " + result.getErrorMsg());
                }

                throw new EngineException(EngineErrorCode.INTERNAL_ERROR,
                        "code: " + result.getErrorCode() + " message: " + result.getErrorMsg());
            }
        } catch (EngineException e) {
            // Rethrown as is so the EngineExceptions raised just above are not rewrapped as
            // INTERNAL_ERROR by the generic catch below.
            throw e;
        } catch (Exception e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }

        SchemaListResponse response = result.getData();
        List<String> schemaList = response.getSchemaList();
        // A null or empty schema list yields an immutable empty list, so callers must not add to
        // the result.
        if (CollectionUtils.isEmpty(schemaList)) {
            return Collections.emptyList();
        }
        List<Guid> schemaGuidList = new ArrayList<>(schemaList.size());
        for (String schema : schemaList) {
            // Schemas named in DEFAULT_FILTER_SCHEMA_LIST are dropped; with three schemas of which
            // one is in that list, two Guids come back, each carrying the requested catalog.
            if (EngineConfigKey.DEFAULT_FILTER_SCHEMA_LIST.contains(schema)) {
                continue;
            }
            schemaGuidList.add(new Guid().setCatalog(catalogName).setSchema(schema));
        }
        return schemaGuidList;
    }

    @Override
    public List<Guid> searchTable(EngineConfig engineConfig, List<String> catalogNameList, String tableKeyword, int pageSize, int pageNumber) {
        // A null or empty catalog list returns early, before the other arguments are checked, so a
        // blank keyword or null config with no catalogs does not throw.
        if(CollectionUtils.isEmpty(catalogNameList)){
            return Collections.emptyList();
        }

        if (StringUtils.isBlank(tableKeyword) || Objects.isNull(engineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // Only negative values are rejected; zero passes through to the SDK unchanged.
        if(pageSize<0||pageNumber<0){
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        MetadataClient metadataClient = getClient(engineConfig);
        SchemaOrTableSearchRequest request = new SchemaOrTableSearchRequest();
        request.setSearchType(SearchType.TABLE);
        request.setPageSize(pageSize);
        request.setPageNumber(pageNumber);
        request.setKeyword(tableKeyword);
        // All catalogs go in a single search request rather than one request per catalog.
        request.setCatalog(catalogNameList);
        Result<SchemaOrTableSearchResponse> result;
        try {
            result = metadataClient.searchTable(request);
            if (!result.isSuccess()) {
                if (ErrorCode.SEARCH_METADATA_FAIL.getCode().equalsIgnoreCase(result.getErrorCode())) {
                    throw new EngineException(EngineErrorCode.SEARCH_METADATA_ERROR,
                            " message " + result.getErrorMsg());
                }

                throw new EngineException(EngineErrorCode.INTERNAL_ERROR,
                        "code: " + result.getErrorCode() + " message: " + result.getErrorMsg());
            }
        } catch (EngineException e) {
            throw e;
        } catch (Exception e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }

        SchemaOrTableSearchResponse response = result.getData();
        List<Table> tableList = response.getTableList();
        if (CollectionUtils.isEmpty(tableList)) {
            return Collections.emptyList();
        }
        List<Guid> tableGuidList = new ArrayList<>(tableList.size());
        for (Table table : tableList) {
            // Each Guid takes catalog and schema from the returned table itself, since one search
            // can cover several catalogs.
            String catalogName = table.getCatalogName();
            String schemaName = table.getSchemaName();
            String tableName = table.getTableName();
            tableGuidList.add(new Guid().setCatalog(catalogName).setSchema(schemaName).setTable(tableName));
        }
        return tableGuidList;
    }

    @Override
    public List<Guid> queryTableList(EngineConfig engineConfig, Guid schemaGuid) {
        // Only null is checked; a Guid whose catalog or schema is null is still passed to the SDK.
        if (Objects.isNull(engineConfig) || Objects.isNull(schemaGuid)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        MetadataClient metadataClient = getClient(engineConfig);
        TableListRequest request = new TableListRequest();
        request.setCatalogName(schemaGuid.getCatalog());
        request.setSchemaName(schemaGuid.getSchema());
        Result<TableListResponse> result;
        try {
            result = metadataClient.listTable(request);
            if (!result.isSuccess()) {
                if (ErrorCode.GET_TABLE_LIST_FAIL.getCode().equalsIgnoreCase(result.getErrorCode())) {
                    throw new EngineException(EngineErrorCode.GET_TABLE_LIST_ERROR,
                            " message " + result.getErrorMsg());
                }

                throw new EngineException(EngineErrorCode.INTERNAL_ERROR,
                        "code: " + result.getErrorCode() + " message: " + result.getErrorMsg());
            }
        } catch (EngineException e) {
            throw e;
        } catch (Exception e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }

        TableListResponse response = result.getData();
        List<String> tableList = response.getTableList();
        if (CollectionUtils.isEmpty(tableList)) {
            return Collections.emptyList();
        }
        List<Guid> tableGuidList = new ArrayList<>(tableList.size());
        for (String table : tableList) {
            // Each table Guid is derived from the schema Guid through tableGuid() and then given
            // the table name.
            Guid tableGuid = schemaGuid.tableGuid().setTable(table);
            tableGuidList.add(tableGuid);
        }
        return tableGuidList;
    }

    @Override
    public TableData queryTableDetail(EngineConfig engineConfig, Guid tableGuid) {
        // Only null is checked; missing catalog, schema or table names inside the Guid reach the
        // SDK as they are.
        if (Objects.isNull(engineConfig) || Objects.isNull(tableGuid)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        MetadataClient metadataClient = getClient(engineConfig);
        TableDetailRequest request = new TableDetailRequest();
        request.setCatalogName(tableGuid.getCatalog());
        request.setSchemaName(tableGuid.getSchema());
        request.setTableName(tableGuid.getTable());
        Result<Table> result;
        try {
            result = metadataClient.getTableDetail(request);
            if (!result.isSuccess()) {
                if (ErrorCode.GET_TABLE_METADATA_FAIL.getCode().equalsIgnoreCase(result.getErrorCode())) {
                    throw new EngineException(EngineErrorCode.GET_TABLE_META_ERROR,
                            " message " + result.getErrorMsg());
                }

                throw new EngineException(EngineErrorCode.INTERNAL_ERROR,
                        "code: " + result.getErrorCode() + " message: " + result.getErrorMsg());
            }
        } catch (EngineException e) {
            throw e;
        } catch (Exception e) {
            throw new EngineException(EngineErrorCode.INTERNAL_ERROR, e);
        }
        // The converted model is stamped with the caller's Guid, so the returned identity is the
        // one requested, not whatever names the SDK's Table holds.
        return TableConvert.convert2Model(result.getData()).setGuid(tableGuid);
    }

    @Override
    public EngineTypeEnum engineType() {
        return EngineTypeEnum.AIR;
    }

    /**
     * Builds a new MetadataClient on every call from the cached Sdk for this config, using the
     * config's user and password and a default Config.
     */
    public MetadataClient getClient(EngineConfig config) {
        Sdk sdk = AirCacheAdaptor.getInstance().getCache(config);
        return sdk.build(MetadataClient.class, config.getUser(), config.getPassword(), new Config());
    }
}
