/*
 * Two error codes; each reports its constant's name as its code.
 */
package com.rallavex.bcs.db.engine.exception;

public enum VDSErrorCode implements ErrorCode {

    SUBMIT_REQUEST_ERROR,
    CREATE_VDS_ERROR;

    @Override
    public String getCode() {
        return name();
    }
}
