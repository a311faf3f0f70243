/*
 * Presto catalog and schema operations expressed as a Forest declarative HTTP interface: the three
 * underscore methods are POST templates against the coordinator URL, and the default methods
 * validate input, build request data and translate responses into EngineException codes. Catalog
 * create, update and delete go over HTTP; schema create and drop bypass Presto and run on Hive
 * through JDBC using the HIVE_* values from the engine config. Cache-clearing calls make no
 * request and report success.
 */
package com.rallavex.bcs.db.engine.trino;

import com.rallavex.bcs.db.engine.DbmsLogHandler;
import com.rallavex.bcs.db.engine.adaptor.CatalogAdaptor;
import com.rallavex.bcs.db.engine.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.extension.EngineExtension;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.utils.HiveUtils;
import com.rallavex.bcs.db.engine.utils.PrestoUtils;
import com.dtflys.forest.annotation.JSONBody;
import com.dtflys.forest.annotation.LogEnabled;
import com.dtflys.forest.annotation.LogHandler;
import com.dtflys.forest.annotation.Post;
import com.dtflys.forest.annotation.Var;
import com.dtflys.forest.exceptions.ForestRetryException;
import com.dtflys.forest.http.ForestResponse;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forest logging for these requests goes through DbmsLogHandler.
 */
@LogEnabled
@LogHandler(DbmsLogHandler.class)
public interface PrestoCatalogAdaptor extends CatalogAdaptor {

	/**
	 * Interface fields are implicitly public static final, so this logger is shared by all
	 * implementations and default methods.
	 */
	Logger LOG = LoggerFactory.getLogger(PrestoCatalogAdaptor.class);

	/**
	 * @param baseURL Presto coordinator address
	 * @param engineConfig engine configuration
	 */
	@Post("{baseURL}/v1/catalog")
	@EngineExtension
	ForestResponse<?> _addCatalog(@Var("baseURL") String baseURL, @Var(EngineConfigKey.CONFIG) EngineConfig engineConfig,
								  @JSONBody("catalogName") String catalogName,
								  @JSONBody("connectorName") String connectorName,
								  @JSONBody("properties") Map<String, Object> properties);

	/**
	 * Same body as _addCatalog minus the catalog name.
	 */
	@Post("{baseURL}/v1/catalog/test")
	@EngineExtension
	ForestResponse<?> _testCatalog(@Var("baseURL") String baseURL, @Var(EngineConfigKey.CONFIG) EngineConfig engineConfig,
								   @JSONBody("connectorName") String connectorName,
								   @JSONBody("properties") Map<String, Object> properties);

	/**
	 * The catalog name travels in the path, not in a JSON body.
	 */
	@Post("{baseURL}/v1/catalog/delete/{catalogName}")
	@EngineExtension
	ForestResponse<?> _deleteCatalog(@Var("baseURL") String baseURL, @Var(EngineConfigKey.CONFIG) EngineConfig engineConfig,
									 @Var("catalogName") String catalogName);

	@Override
	default boolean addCatalog(String catalogName, EngineConfig engineConfig, DatasourceConfig catalogConfig) {
		// A blank name or missing config is rejected before any request is made.
		if (StringUtils.isBlank(catalogName) || Objects.isNull(engineConfig) || Objects.isNull(catalogConfig)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		DatasourceTypeEnum datasourceType = catalogConfig.getDatasourceType();
		if (Objects.isNull(datasourceType)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// The datasource type supplies the connector name and its property map; a null or empty
		// map is rejected as ILLEGAL_ARGUMENT, so no catalog is posted without properties.
		String connectorName = datasourceType.prestoConnectorName();
		Map<String, Object> properties = datasourceType.prestoProperties(catalogConfig);
		if (Objects.isNull(properties) || properties.isEmpty()) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// The engine URL fills the {baseURL} template, and the name goes through
		// PrestoUtils.lowerCatalog, the same form deleteCatalog sends, so both address one
		// catalog.
		ForestResponse<?> response = _addCatalog(engineConfig.getUrl(), engineConfig, PrestoUtils.lowerCatalog(catalogName), connectorName, properties);

		// A transport-level failure: a ForestRetryException is unwrapped to its cause so the
		// caller sees the underlying error rather than the retry wrapper.
		if (!response.noException()) {
			Throwable exception = response.getException();
			if (exception instanceof ForestRetryException) {
				throw new EngineException(EngineErrorCode.INTERNAL_ERROR, exception.getCause());
			}
			throw new EngineException(EngineErrorCode.INTERNAL_ERROR, exception);
		}
		// An HTTP error response: if its body mentions java.net.ConnectException the result is
		// CONNECTION_REFUSED, otherwise INTERNAL_ERROR carrying the body text.
		if (response.isError()) {
			String errorMessage = response.getContent();
			if (errorMessage.contains("java.net.ConnectException")) {
				throw new EngineException(EngineErrorCode.CONNECTION_REFUSED);
			}
			throw new EngineException(EngineErrorCode.INTERNAL_ERROR, response.getContent());
		}

		// Every failure throws, so callers never receive false from this method.
		return true;
	}

	@Override
	default boolean updateCatalog(String catalogName, EngineConfig engineConfig, DatasourceConfig catalogConfig) {
		// Update re-posts the full catalog definition to the same endpoint as add.
		return addCatalog(catalogName, engineConfig, catalogConfig);
	}

	/**
	 * Create the Hive database for the schema
	 */
	@Override
	default boolean addSchema(Guid schemaGuid, EngineConfig engineConfig) {
		if (Objects.isNull(engineConfig) || Objects.isNull(schemaGuid)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		String databaseName = schemaGuid.getSchema();
		if (StringUtils.isBlank(databaseName)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// Connects to Hive with the HIVE_* engine values rather than the Presto URL; the
		// connection opened by HiveUtils.init is closed by try-with-resources even when the
		// statement fails.
		String url = engineConfig.getValue(EngineConfigKey.HIVE_JDBC_URL);
		String user = engineConfig.getValue(EngineConfigKey.HIVE_USER);
		String password = engineConfig.getValue(EngineConfigKey.HIVE_PASSWORD);
		try (Connection conn = HiveUtils.init(url, user, password)) {
			HiveUtils.createDatabase(conn, databaseName);
		}
		catch (SQLException ex) {
			// The log records database and URL but not user or password before wrapping the
			// SQLException.
			LOG.error("create database failed, db:{}, url:{}", databaseName, url);
			throw new EngineException(EngineErrorCode.INTERNAL_ERROR, ex);
		}
		return true;
	}

	/**
	 * Delete Database name
	 */
	@Override
	default boolean deleteSchema(Guid schemaGuid, EngineConfig engineConfig) {
		if (Objects.isNull(engineConfig) || Objects.isNull(schemaGuid)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// Same checks and Hive connection as addSchema, but drops the database.
		String databaseName = schemaGuid.getSchema();
		if (StringUtils.isBlank(databaseName)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		String url = engineConfig.getValue(EngineConfigKey.HIVE_JDBC_URL);
		String user = engineConfig.getValue(EngineConfigKey.HIVE_USER);
		String password = engineConfig.getValue(EngineConfigKey.HIVE_PASSWORD);
		try (Connection conn = HiveUtils.init(url, user, password)) {
			HiveUtils.dropDatabase(conn, databaseName);
		}
		catch (SQLException ex) {
			LOG.error("drop database failed, db:{}, url:{}", databaseName, url);
			throw new EngineException(EngineErrorCode.INTERNAL_ERROR, ex);
		}
		return true;
	}

	@Override
	default boolean deleteCatalog(String catalogName, EngineConfig engineConfig) {
		if (StringUtils.isBlank(catalogName) || Objects.isNull(engineConfig)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		ForestResponse<?> response = _deleteCatalog(engineConfig.getUrl(), engineConfig, PrestoUtils.lowerCatalog(catalogName));
		// Error handling mirrors addCatalog: unwrapped retry causes, CONNECTION_REFUSED detection,
		// otherwise INTERNAL_ERROR.
		if (!response.noException()) {
			Throwable exception = response.getException();
			if (exception instanceof ForestRetryException) {
				throw new EngineException(EngineErrorCode.INTERNAL_ERROR, exception.getCause());
			}
			throw new EngineException(EngineErrorCode.INTERNAL_ERROR, exception);
		}
		if (response.isError()) {
			String errorMessage = response.getContent();
			if (errorMessage.contains("java.net.ConnectException")) {
				throw new EngineException(EngineErrorCode.CONNECTION_REFUSED);
			}
			throw new EngineException(EngineErrorCode.INTERNAL_ERROR, response.getContent());
		}

		return true;
	}

	@Override
	default boolean testCatalog(EngineConfig engineConfig, DatasourceConfig catalogConfig) {
		if (Objects.isNull(engineConfig) || Objects.isNull(catalogConfig)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		DatasourceTypeEnum datasourceType = catalogConfig.getDatasourceType();
		if (Objects.isNull(datasourceType)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		String connectorName = datasourceType.prestoConnectorName();
		Map<String, Object> properties = datasourceType.prestoProperties(catalogConfig);
		if (Objects.isNull(properties) || properties.isEmpty()) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// Unlike add and delete, no error is translated here: the result is only whether the
		// response counts as success.
		ForestResponse<?> response = _testCatalog(engineConfig.getUrl(), engineConfig, connectorName, properties);
		return response.isSuccess();
	}

	@Override
	default boolean clearCatalogCache(String catalogName, EngineConfig engineConfig) {
		// Returns true without making any request.
		return true;
	}

	@Override
	default boolean clearTableCache(Collection<Guid> tableGuidCollection, EngineConfig engineConfig) {
		return true;
	}

	@Override
	default EngineTypeEnum engineType() {
		return EngineTypeEnum.PRESTO;
	}

}
