package com.rallavex.bcs.db.engine.adaptor;

import com.rallavex.bcs.db.engine.model.Guid;

/**
 * GUID 视察员
 */
@FunctionalInterface
public interface GuidInspector {

    /**
     * 检查
     * @param guid 待处理的guid
     * @return 处理后的guid
     */
    Guid inspect(Guid guid);

    /**
     * 原样返回的视察员
     * @return 不做处理的视查员
     */
    static GuidInspector identity() {
        // Returns the same Guid instance unchanged; use where no table-name rewriting is wanted.
        return t -> t;
    }

    /**
     * 反单引号视察员
     * @return 表名加反单引号的视察员
     */
    static GuidInspector quote() {
        // Wraps the table name in backticks on the Guid returned by tableGuid(); a null input Guid
        // throws.
        return t -> {
            final Guid tableGuid = t.tableGuid();
            return tableGuid.setTable("`" + t.getTable() + "`");
        };
    }

}
