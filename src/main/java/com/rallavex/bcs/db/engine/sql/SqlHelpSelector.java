/*
 * Routes SQL-building calls to a SqlHelper chosen by datasource type. One shared instance holds a
 * map from each DatasourceTypeEnum constant to one helper, filled once in the private constructor.
 * Every public method looks up the helper for the given type and delegates to it. Most return the
 * SQL string directly; the two query builders wrap it in a new QueryRequest that has only its sql
 * set. A type with no registered helper fails with ILLEGAL_ARGUMENT before any SQL is built.
 */
package com.rallavex.bcs.db.engine.sql;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.sql.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.sql.extra.CreateTableExtraInfo;
import com.rallavex.bcs.db.engine.sql.help.AirSqlHelper;
import com.rallavex.bcs.db.engine.sql.help.HiveSqlHelper;
import com.rallavex.bcs.db.engine.sql.help.MCSqlHelper;
import com.rallavex.bcs.db.engine.sql.help.MysqlSqlHelper;
import com.rallavex.bcs.db.engine.sql.help.PostgresSqlHelper;
import com.rallavex.bcs.db.engine.sql.help.PrestoSqlHelper;
import com.rallavex.bcs.db.engine.sql.help.SqlHelper;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class SqlHelpSelector {

    /**
     * Written only during construction, so later reads see a fixed set of six helpers, and one
     * helper instance per type is shared by all callers.
     */
    private final Map<DatasourceTypeEnum, SqlHelper> maps = Maps.newConcurrentMap();

    /**
     * Holder idiom: the JVM creates the instance when SingleHolder is first initialized, which is
     * on the first getInstance call, and class initialization guarantees it happens once.
     */
    private static final class SingleHolder {
        static final SqlHelpSelector single = new SqlHelpSelector();
    }

    public static SqlHelpSelector getInstance() {
        return SqlHelpSelector.SingleHolder.single;
    }

    private SqlHelpSelector() {
        init();
    }

    /**
     * Registers a helper for each of the six enum constants; a constant added to
     * DatasourceTypeEnum without a line here makes every method throw ILLEGAL_ARGUMENT for it.
     */
    private void init() {
        maps.put(DatasourceTypeEnum.HIVE2, new HiveSqlHelper());
        maps.put(DatasourceTypeEnum.AIR, new AirSqlHelper());
        maps.put(DatasourceTypeEnum.PRESTO, new PrestoSqlHelper());
        maps.put(DatasourceTypeEnum.MYSQL, new MysqlSqlHelper());
        maps.put(DatasourceTypeEnum.POSTGREST, new PostgresSqlHelper());
        maps.put(DatasourceTypeEnum.MC, new MCSqlHelper());
    }


    public String buildCreateTableSql(DatasourceTypeEnum datasourceType, BasicTable table, CreateTableExtraInfo extraInfo) {
        return getSqlHelper(datasourceType).buildCreateTableSql(table, extraInfo);
    }

    public String buildLoadDataSql(DatasourceTypeEnum datasourceType, BasicTable table, UploadedModel uploadedModel) {
        return getSqlHelper(datasourceType).buildLoadDataSql(table, uploadedModel);
    }

    public String buildDropTableSql(DatasourceTypeEnum datasourceType, Guid table) {
        return getSqlHelper(datasourceType).buildDropTableSql(table);
    }

    public String buildDropViewSql(DatasourceTypeEnum datasourceType, Guid view) {
        return getSqlHelper(datasourceType).buildDropViewSql(view);
    }

    public String buildDropPartitionSql(DatasourceTypeEnum datasourceType, BasicTable table, Pair<Long, Long> offset, String partitionValue) {
        return getSqlHelper(datasourceType).buildDropPartitionSql(table, offset, partitionValue);
    }

    public String buildCreateViewSql(DatasourceTypeEnum datasourceType, BasicTable table, BasicTable view) {
        return getSqlHelper(datasourceType).buildCreateViewSql(table, view);
    }

    public String buildPrepareInsertSql(DatasourceTypeEnum datasourceType, BasicTable table) {
        return getSqlHelper(datasourceType).buildPrepareInsertSql(table);
    }

    /**
     * The request carries only the generated SQL; other QueryRequest fields keep their defaults.
     */
    public QueryRequest buildQueryMaxPrimaryKey(DatasourceTypeEnum datasourceType, BasicTable table) {
        QueryRequest request = new QueryRequest();
        request.setSql(getSqlHelper(datasourceType).buildQueryMaxPrimaryKey(table));
        return request;
    }

    public QueryRequest buildQuerySql(DatasourceTypeEnum datasourceType, Guid guid) {
        QueryRequest request = new QueryRequest();
        request.setSql(getSqlHelper(datasourceType).buildQuerySql(guid));
        return request;
    }

    /**
     * Single lookup point for all public methods; a missing entry throws EngineException with
     * ILLEGAL_ARGUMENT instead of handing back null.
     */
    private SqlHelper getSqlHelper(DatasourceTypeEnum datasourceType) {
        SqlHelper sqlHelper = maps.get(datasourceType);
        if (null == sqlHelper) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return sqlHelper;
    }
}
