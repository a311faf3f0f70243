/*
 * Immutable pair of the cast SQL and the column-select SQL used to create a view. The constructor
 * rejects null, empty or whitespace-only parts, so both getters always return non-blank text.
 */
package com.rallavex.bcs.db.engine.adaptor.model;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import org.apache.commons.lang3.StringUtils;

/**
 * 创建视图SQL模型
 */
public class CreateViewSqlModel {

    /**
     * 创建表相关sql
     */
    private final String castSql;

    /**
     * 创建查询相关sql
     */
    private final String selectColumnSql;

    public CreateViewSqlModel(String castSql, String selectColumnSql) {
        // Both checks throw the same ILLEGAL_ARGUMENT code, so the exception doesn't say which
        // part was blank.
        if (StringUtils.isBlank(castSql)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        if (StringUtils.isBlank(selectColumnSql)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        this.castSql = castSql;
        this.selectColumnSql = selectColumnSql;
    }

    public String getCastSql() {
        return castSql;
    }

    public String getSelectColumnSql() {
        return selectColumnSql;
    }
}
