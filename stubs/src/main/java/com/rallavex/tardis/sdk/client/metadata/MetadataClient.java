package com.rallavex.tardis.sdk.client.metadata;

import com.rallavex.tardis.sdk.client.Result;
import com.rallavex.tardis.sdk.client.metadata.dto.Table;
import com.rallavex.tardis.sdk.client.metadata.reqresp.CatalogCreateRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.CatalogDeleteRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.CatalogRefreshRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.CatalogUpdateRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaCreateRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaDeleteRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaListRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaListResponse;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaOrTableSearchRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SchemaOrTableSearchResponse;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SourceCheckRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.SourceCheckResponse;
import com.rallavex.tardis.sdk.client.metadata.reqresp.TableDetailRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.TableListRequest;
import com.rallavex.tardis.sdk.client.metadata.reqresp.TableListResponse;
import com.rallavex.tardis.sdk.client.metadata.reqresp.TableRefreshRequest;
import com.rallavex.tardis.sdk.engine.AirEngine;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): catalog, schema and table
 * calls, answered by the stand-in engine.
 */
public class MetadataClient {

    private final AirEngine engine;

    public MetadataClient(AirEngine engine) {
        this.engine = engine;
    }

    public Result<Boolean> createCatalog(CatalogCreateRequest request) {
        return engine.createCatalog(request.getCatalogName(), request.getType(), request.getSource());
    }

    public Result<Boolean> updateCatalog(CatalogUpdateRequest request) {
        return engine.updateCatalog(request.getCatalogName(), request.getSource());
    }

    public Result<Boolean> deleteCatalog(CatalogDeleteRequest request) {
        return engine.deleteCatalog(request.getCatalogName());
    }

    public Result<Boolean> refreshCatalog(CatalogRefreshRequest request, boolean async) {
        return engine.refreshCatalog(request.getCatalogName());
    }

    public Result<Boolean> refreshTable(TableRefreshRequest request) {
        return engine.refreshTable(request.getRefreshPathList());
    }

    public Result<SourceCheckResponse> checkSourceStatus(SourceCheckRequest request) {
        return engine.checkSource(request.getSource());
    }

    public Result<Boolean> createSchema(SchemaCreateRequest request) {
        return engine.schemaDdl(request.getCatalogName(), "CREATE SCHEMA \"%s\"", request.getSchemaName());
    }

    public Result<Boolean> deleteSchema(SchemaDeleteRequest request) {
        return engine.schemaDdl(request.getCatalogName(), "DROP SCHEMA \"%s\" CASCADE", request.getSchemaName());
    }

    public Result<SchemaListResponse> listSchema(SchemaListRequest request) {
        return engine.listSchema(request.getCatalogName());
    }

    public Result<TableListResponse> listTable(TableListRequest request) {
        return engine.listTable(request.getCatalogName(), request.getSchemaName());
    }

    public Result<SchemaOrTableSearchResponse> searchTable(SchemaOrTableSearchRequest request) {
        return engine.searchTable(request.getCatalog(), request.getKeyword(), request.getPageSize(),
                request.getPageNumber());
    }

    public Result<Table> getTableDetail(TableDetailRequest request) {
        return engine.tableDetail(request.getCatalogName(), request.getSchemaName(), request.getTableName());
    }
}
