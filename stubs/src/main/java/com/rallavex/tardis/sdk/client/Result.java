package com.rallavex.tardis.sdk.client;

import lombok.Data;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): the answer of a client call,
 * either its data or an error code and message.
 */
@Data
public class Result<T> {

    private boolean success;

    private T data;

    private String errorCode;

    private String errorMsg;

    public static <T> Result<T> ok(T data) {
        Result<T> result = new Result<>();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    public static <T> Result<T> fail(ErrorCode errorCode, String errorMsg) {
        Result<T> result = new Result<>();
        result.setErrorCode(errorCode.getCode());
        result.setErrorMsg(errorMsg);
        return result;
    }
}
