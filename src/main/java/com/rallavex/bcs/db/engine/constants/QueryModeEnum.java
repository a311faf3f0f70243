/*
 * Identifies a query as a run (code 1) or a preview (code 2) and turns such a code back into its
 * constant.
 */
package com.rallavex.bcs.db.engine.constants;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import java.util.Objects;

public enum QueryModeEnum {

    /**
     * 运行查询
     */
    RUN(1),
    /**
     * 预览查询
     */
    PRE_VIEW(2);

    private final Integer type;

    public Integer getType() {
        return type;
    }

    /**
     * 获取实例
     */
    public static QueryModeEnum getInstance(Integer type) {
        //参数校验
        if (null == type) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        //查询数据
        for (QueryModeEnum queryModeEnum : QueryModeEnum.values()) {
            // Objects.equals compares the Integer values, so a boxed code outside the
            // small-integer cache still matches.
            if (Objects.equals(queryModeEnum.getType(), type)) {
                return queryModeEnum;
            }
        }
        // Any other code, such as 0 or 3, fails with the same ILLEGAL_ARGUMENT error as a null
        // code.
        throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
    }

    QueryModeEnum(Integer type) {
        this.type = type;
    }

}
