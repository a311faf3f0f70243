package com.rallavex.bcs.db.engine.file.checker;

/**
 * Contract for one per-line rule; checkLine returns true to let the line pass and false to reject
 * it, and getCheckerName is used only in log output.
 */
public interface FileChecker {

    /**
     * 检查一行数据
     *
     * @param checkData
     * @return false不通过，true通过
     */
    boolean checkLine(String[] checkData);


    /**
     * 获取file checker的name。作为日志使用
     *
     * @return
     */
    String getCheckerName();
}
