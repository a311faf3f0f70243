package com.rallavex.bcs.db.engine.file;

import java.util.List;

/**
 * Callback for file contents; onComplete marks the end of reading.
 */
public interface FileReadHandler {

    /**
     * 处理文件读取内容，行处理接口
     *
     * @param rows 文件行内容
     */
    void onRead(String[] rows);

    /**
     * 处理文件读取内容，行处理接口
     *
     * @param rows    文件行内容
     * @param headers 文件头部数据
     */
    void onRead(String[] rows, List<String> headers);

    /**
     * 处理文件读取内容完成
     */
    void onComplete();
}
