/*
 * File-handling error codes whose code string is the constant's name, so renaming a constant
 * changes the reported code.
 */
package com.rallavex.bcs.db.engine.exception;

public enum FileErrorCode implements ErrorCode {
    //1.文件格式非法
    FILE_FORMAT_INVALID_ERROR,

    //2.文件上传失败
    FILE_UPLOAD_ERROR,

    //3.创建文件视图失败
    CREATE_FILE_VIEW_ERROR;

    @Override
    public String getCode() {
        return name();
    }
}
