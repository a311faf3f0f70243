/*
 * Handles metadata browsing for direct datasources: listing schemas and tables, searching tables
 * by keyword and reading a table's detail. Each method validates its arguments, fetches the cached
 * executor for the engine config and calls the matching executor method. querySchemaList also
 * drops the default filtered schemas and one configured schema. searchTable copies every hit into
 * each requested catalog.
 */
package com.rallavex.bcs.db.engine.direct;

import com.rallavex.bcs.db.engine.adaptor.MetadataAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 直连数据源元数据交互的实现方式
 *
 */
public class DirectMetadataAdaptor implements MetadataAdaptor {
    /**
     * 获取引擎下的schema列表
     *
     * @param engineConfig 引擎配置
     * @param catalogName  catalogName
     * @return schema列表
     */
    @Override
    public List<Guid> querySchemaList(EngineConfig engineConfig, String catalogName) {
        // A blank catalog name or a null config is rejected before the executor is looked up.
        if (StringUtils.isBlank(catalogName) || (Objects.isNull(engineConfig))) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        DirectMetadataExecutor directMetadataExecutor = getMetadataExecutor(engineConfig);
        List<String> schemaNameList = directMetadataExecutor.listSchemas(catalogName);
        List<Guid> schemaGuidList = new ArrayList<>(schemaNameList.size());
        for (String schemaName : schemaNameList) {
            // Names in DEFAULT_FILTER_SCHEMA_LIST are always skipped, and so is the one configured
            // under FILTER_SCHEMA; if that lookup gives null, equals is false and every other
            // schema is kept.
            if (EngineConfigKey.DEFAULT_FILTER_SCHEMA_LIST.contains(schemaName)) {
                continue;
            }

            String filterSchemaName = engineConfig.getValue(EngineConfigKey.FILTER_SCHEMA);
            if (schemaName.equals(filterSchemaName)) {
                continue;
            }

            // Each kept schema becomes a Guid carrying the requested catalog name and the schema
            // name, in the order the executor listed them.
            schemaGuidList.add(new Guid().setCatalog(catalogName).setSchema(schemaName));
        }
        return schemaGuidList;
    }

    /**
     * 搜索表
     *
     * @param engineConfig    引擎配置
     * @param catalogList     数据源
     * @param tableKeyword    表关键字
     * @param pageSize        每页条数
     * @param pageNumber      页码
     * @return tableGuidList 表列表
     */
    @Override
    public List<Guid> searchTable(
            EngineConfig engineConfig,
            List<String> catalogList,
            String tableKeyword,
            int pageSize,
            int pageNumber) {
        // A blank keyword or null config fails, and page size and page number may be zero but not
        // negative; all of these checks run before an empty catalog list short-circuits to an
        // empty result.
        if (StringUtils.isBlank(tableKeyword) || Objects.isNull(engineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        if (pageSize < 0 || pageNumber < 0) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        if (CollectionUtils.isEmpty(catalogList)) {
            return Collections.emptyList();
        }

        DirectMetadataExecutor directMetadataExecutor = getMetadataExecutor(engineConfig);
        // The executor search takes no catalog, so each hit gets its catalog set below; paging
        // applies to this search, not to the final list.
        List<Guid> missingCatalogTableGuidList = directMetadataExecutor.searchTable(tableKeyword, pageSize, pageNumber);
        if (CollectionUtils.isEmpty(missingCatalogTableGuidList)) {
            return Collections.emptyList();
        }

        // Every hit is repeated once per catalog, catalog by catalog: catalogs [a, b] and hits
        // [t1, t2] give a.t1, a.t2, b.t1, b.t2, so the list is pre-sized to catalogs times hits,
        // and a page size of 10 with 3 catalogs can return up to 30 entries.
        return catalogList.stream()
                .flatMap(catalog -> missingCatalogTableGuidList.stream().map(it -> it.tableGuid().setCatalog(
                        catalog)))
                .collect(Collectors.toCollection(() -> new ArrayList<>(catalogList.size() * missingCatalogTableGuidList.size())));
    }

    /**
     * 获取schema下的表列表
     *
     * @param engineConfig 引擎配置
     * @param schemaGuid   schemaGuid
     * @return 表列表
     */
    @Override
    public List<Guid> queryTableList(EngineConfig engineConfig, Guid schemaGuid) {
        // The schema Guid is passed straight to the executor; no schema filter like the one in
        // querySchemaList is applied to table listing.
        if (Objects.isNull(engineConfig) || Objects.isNull(schemaGuid)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        DirectMetadataExecutor directMetadataExecutor = getMetadataExecutor(engineConfig);
        return directMetadataExecutor.listTables(schemaGuid);
    }

    /**
     * 查询表详细信息
     *
     * @param engineConfig 引擎配置
     * @param tableGuid    tableGuid
     * @return tableData 表详细信息
     */
    @Override
    public TableData queryTableDetail(EngineConfig engineConfig, Guid tableGuid) {
        if (Objects.isNull(engineConfig) || Objects.isNull(tableGuid)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        DirectMetadataExecutor directMetadataExecutor = getMetadataExecutor(engineConfig);
        return directMetadataExecutor.queryTableDetail(tableGuid);
    }

    @Override
    public EngineTypeEnum engineType() {
        return EngineTypeEnum.NORMAL;
    }

    /**
     * Uses the same resolution as the other direct adaptors: only a DirectEngineConfig is
     * accepted, and the executor comes from the shared cache.
     */
    public DirectMetadataExecutor getMetadataExecutor(EngineConfig config) {
        if (!(config instanceof DirectEngineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        DirectEngineConfig directEngineConfig = (DirectEngineConfig) config;
        return DirectCacheAdaptor.getInstance().getMetadataExecutorCache(directEngineConfig);
    }
}
