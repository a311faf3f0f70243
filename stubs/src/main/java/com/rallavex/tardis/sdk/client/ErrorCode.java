package com.rallavex.tardis.sdk.client;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): the error codes of its answers.
 */
public enum ErrorCode {
    GET_SCHEMA_LIST_FAIL,
    GET_TABLE_LIST_FAIL,
    GET_TABLE_METADATA_FAIL,
    SEARCH_METADATA_FAIL,
    CATALOG_NOT_FOUND,
    CATALOG_ALREADY_EXISTS,
    SOURCE_NOT_SUPPORTED,
    SCHEMA_OPERATION_FAIL,
    TABLE_NOT_FOUND,
    JOB_SUBMIT_FAIL,
    JOB_NOT_FOUND,
    FILE_TO_DATASET_FAIL;

    public String getCode() {
        return name();
    }
}
