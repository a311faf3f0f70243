/*
 * Reads Presto metadata by building SQL text and running it through the injected
 * QueryEngineAdaptor. Each public method checks its arguments, submits the statement, then calls
 * queryData with -1, which queryData swaps for GlobalConstants.MAX_QUERY_TIME, and blocks until
 * every result page has arrived. The rows are then mapped into Guid lists (schemas, tables,
 * keyword search hits) or a TableData holding all columns and the partition-key subset. Keyword
 * search runs one query per catalog and pages the combined rows in memory, because the statement
 * has no offset clause.
 */
package com.rallavex.bcs.db.engine.trino;

import com.rallavex.bcs.db.engine.adaptor.MetadataAdaptor;
import com.rallavex.bcs.db.engine.adaptor.QueryEngineAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.constants.PrestoDataTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryId;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class PrestoMetadataAdaptor implements MetadataAdaptor {

	private final QueryEngineAdaptor prestoQueryAdaptor;

	/**
	 * The catalog fills the double-quoted identifier, then '%', keyword, '%' build a contains
	 * pattern, then a row limit. For catalog hive, keyword ord and limit 20 it yields: select *
	 * from "hive".information_schema.tables where table_name like '%ord%' limit 20. Both inputs
	 * are escaped first because they sit inside quotes.
	 */
	private static final String WITH_SQL_TEMPLATE = "select * from \"%s\".information_schema.tables where table_name like '%s%s%s' limit %d";

	/**
	 * 查询所有schema元数据
	 */
	@Override
	public List<Guid> querySchemaList(EngineConfig engineConfig, String catalogName) {
		if (Objects.isNull(engineConfig) || StringUtils.isBlank(catalogName)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// Catalog-only Guid that renders the FROM target and is also the parent each schema Guid
		// is derived from.
		Guid catalogGuid = new Guid().setCatalog(catalogName);
		QueryRequest req = new QueryRequest();
		req.setSql("show schemas from " + catalogGuid.toPrestoString());
		// 同步获取数据
		QueryId queryId = prestoQueryAdaptor.submitQuery(engineConfig, req);
		// The -1 limit is out of range, so queryData uses the global maximum query time.
		QueryData queryData = prestoQueryAdaptor.queryData(engineConfig, queryId, -1L);
		List<Guid> schemaGuidList = new ArrayList<>();
		for (List<Object> row : queryData.getData()) {
			// Every cell of every row is taken as a schema name, so this depends on show schemas
			// returning a single column.
			for (Object record : row) {
				String schema = record.toString();
				// Built-in schemas in DEFAULT_FILTER_SCHEMA_LIST and the one configured under
				// FILTER_SCHEMA are skipped; an unset FILTER_SCHEMA never matches, because equals
				// with null is false.
				if (EngineConfigKey.DEFAULT_FILTER_SCHEMA_LIST.contains(schema)) {
					continue;
				}
				String filterSchemaName = engineConfig.getValue(EngineConfigKey.FILTER_SCHEMA);
				if (schema.equals(filterSchemaName)) {
					continue;
				}
				Guid schemaGuid = catalogGuid.schemaGuid().setSchema(schema);
				schemaGuidList.add(schemaGuid);
			}
		}
		return schemaGuidList;
	}

	/**
	 * 根据 catalogNameList 和 tableKeyword 搜索数据库表格 GUID 列表。 注意，presto 没有分页语句。
	 * 每个 catalog 单次查询最多返回 pageSize 条数据，再按 pageNumber 在内存中分页。
	 *
	 * @param catalogNameList 数据库 catalog 列表
	 * @param tableKeyword 要搜索的表格 name，按包含关键字匹配
	 * @param pageSize 分页时候的单页上限
	 * @param pageNumber 要返回的分页页数
	 */
	@Override
	public List<Guid> searchTable(EngineConfig engineConfig, List<String> catalogNameList, String tableKeyword, int pageSize, int pageNumber) {
		// An empty or null catalog list returns an empty result before the other checks, so a null
		// engineConfig does not throw in that case.
		if (CollectionUtils.isEmpty(catalogNameList)) {
			return Collections.emptyList();
		}
		if (StringUtils.isBlank(tableKeyword) || Objects.isNull(engineConfig)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// Zero passes for both values; pageSize 0 gives a zero-width window and limit 0 in every
		// query.
		if (pageSize < 0 || pageNumber < 0) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// 分页返回的数据对象
		List<List<Object>> rowList = new ArrayList<>();
		// 分页工具
		int curOffset = 0;
		// The window is measured in cumulative rows across catalogs: pageSize 20 and pageNumber 2
		// give start 40 and end 60.
		int start = pageNumber * pageSize;
		int end = start + pageSize;
		// 通过逐个 catalog 数据库查询来收集到数据库表格元数据
		for (int i = 0; i < catalogNameList.size(); i++) {
			String catalogName = catalogNameList.get(i);
			String searchTableSql = String.format(WITH_SQL_TEMPLATE, quoteIdentifierPart(catalogName), "%",
					quoteLiteralPart(tableKeyword), "%", pageSize);
			QueryRequest req = new QueryRequest();
			req.setSql(searchTableSql);
			// 同步执行sql
			QueryId queryId = prestoQueryAdaptor.submitQuery(engineConfig, req);
			// 同步获取数据
			QueryData queryData = prestoQueryAdaptor.queryData(engineConfig, queryId, -1L);
			// 收集所有的数据
			List<List<Object>> curRowList = queryData.getData();
			// 分页操作，跳过分页之前的数据
			if (CollectionUtils.isEmpty(curRowList)) {
				// A catalog with no rows does not advance the running offset.
				continue;
			}
			// Whole batches are kept or dropped, never cut. With start 20 and end 40, catalogs
			// returning 20, 20 and 5 rows give totals 20, 40 and 45: the first two batches are
			// added and the third stops the loop without being added.
			curOffset += curRowList.size();
			if (curOffset > end) {
				break;
			}
			if (curOffset >= start) {
				rowList.addAll(curRowList);
			}
		}
		// 把小写的 catalog 还原成原来的大小写格式。
		Map<String, String> catalogLowercaseKeyMap = catalogNameList.stream()
				.collect(Collectors.toMap(String::toLowerCase, Function.identity(), (first, second) -> first));
		List<Guid> tableGuidList = new ArrayList<>();
		for (List<Object> row : rowList) {
			// 要取得的重要数据是 catalog, schema, table
			String catalog = (String) row.get(0);
			String schema = (String) row.get(1);
			String table = (String) row.get(2);
			// Filtering happens after paging, so a page can hold fewer entries than the rows it
			// counted.
			if (EngineConfigKey.DEFAULT_FILTER_SCHEMA_LIST.contains(schema)) {
				continue;
			}
			catalog = catalogLowercaseKeyMap.getOrDefault(catalog, catalog);
			tableGuidList.add(new Guid().setCatalog(catalog).setSchema(schema).setTable(table));
		}
		return tableGuidList;
	}

	/**
	 * 查询一个 schema 下的所有表格元数据
	 */
	@Override
	public List<Guid> queryTableList(EngineConfig engineConfig, Guid schemaGuid) {
		if (Objects.isNull(engineConfig) || Objects.isNull(schemaGuid)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		QueryRequest req = new QueryRequest();
		req.setSql("show tables from " + schemaGuid.toPrestoString());
		// 同步执行sql
		QueryId queryId = prestoQueryAdaptor.submitQuery(engineConfig, req);
		// 同步获取数据
		QueryData queryData = prestoQueryAdaptor.queryData(engineConfig, queryId, -1L);
		List<Guid> tableGuidList = new ArrayList<>();
		for (List<Object> row : queryData.getData()) {
			for (Object record : row) {
				String table = record.toString();
				// Each cell becomes a table Guid derived from the schema Guid.
				Guid tableGuid = schemaGuid.tableGuid().setTable(table);
				tableGuidList.add(tableGuid);
			}
		}
		return tableGuidList;
	}

	/**
	 * 查询数据库表格元数据详情
	 *
	 * @param engineConfig engine config
	 * @param tableGuid    table guid
	 * @return 表格元数据详情
	 */
	@Override
	public TableData queryTableDetail(EngineConfig engineConfig, Guid tableGuid) {
		if (Objects.isNull(engineConfig) || Objects.isNull(tableGuid)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		QueryRequest req = new QueryRequest();
		req.setSql("show columns from " + tableGuid.toPrestoString());
		// 同步执行sql
		QueryId queryId = prestoQueryAdaptor.submitQuery(engineConfig, req);
		// 同步获取数据
		QueryData queryData = prestoQueryAdaptor.queryData(engineConfig, queryId, -1L);
		// 执行结果
		List<BasicColumn> columns = queryData.getColumns();
		List<List<Object>> data = queryData.getData();
		// 标记索引位置
		Integer columnIndex = null;
		Integer typeIndex = null;
		Integer commentIndex = null;
		Integer extraIndex = null;
		// 找到对应的下标
		for (int i = 0; i < columns.size(); i++) {
			BasicColumn column = columns.get(i);
			if ("Column".equals(column.getName())) {
				columnIndex = i;
			}
			if ("Type".equals(column.getName())) {
				typeIndex = i;
			}
			if ("Comment".equals(column.getName())) {
				commentIndex = i;
			}
			if ("Extra".equals(column.getName())) {
				extraIndex = i;
			}
		}
		// 数据组装
		List<TableData.ColumnData> columnDataList = new ArrayList<>();
		List<TableData.ColumnData> partitionColumnDataList = new ArrayList<>();
		TableData tableData = new TableData();
		tableData.setGuid(tableGuid);
		tableData.setColumns(columnDataList);
		tableData.setPartitionColumns(partitionColumnDataList);
		for (List<Object> row : data) {
			String column = (String) row.get(columnIndex);
			String dataType = (String) row.get(typeIndex);
			String comment = (String) row.get(commentIndex);
			// 检查是否是分区键
			boolean isPartition = extraIndex != null && "partition key".equals(row.get(extraIndex));
			TableData.ColumnData columnData = new TableData.ColumnData();
			columnData.setName(column);
			columnData.setDescription(comment);
			// The raw type text is mapped through PrestoDataTypeEnum.getInstance.
			columnData.setSourceType(PrestoDataTypeEnum.getInstance(dataType));
			columnDataList.add(columnData);
			if (isPartition) {
				// The same ColumnData object goes into both lists, so a partition column appears
				// in the full column list and in the partition subset.
				partitionColumnDataList.add(columnData);
			}
		}
		return tableData;
	}

	@Override
	public EngineTypeEnum engineType() {
		return EngineTypeEnum.PRESTO;
	}

	public PrestoMetadataAdaptor(QueryEngineAdaptor prestoQueryAdaptor) {
		this.prestoQueryAdaptor = prestoQueryAdaptor;
	}

	/**
	 * 转义双引号标识符中的双引号
	 */
	private static String quoteIdentifierPart(String value) {
		// Doubles each double quote so the catalog stays inside the quoted identifier: a"b becomes
		// a""b.
		return StringUtils.replace(value, "\"", "\"\"");
	}

	/**
	 * 转义单引号字符串常量中的单引号
	 */
	private static String quoteLiteralPart(String value) {
		// Doubles each single quote so the keyword stays inside the string literal: o'k becomes
		// o''k. The LIKE wildcards % and _ in the keyword pass through unchanged.
		return StringUtils.replace(value, "'", "''");
	}
}
