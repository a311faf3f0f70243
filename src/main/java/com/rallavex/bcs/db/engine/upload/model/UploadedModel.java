/*
 * Holds an immutable pair of a storage path and the upload method used for it; both are set only
 * in the constructor and read back through getters.
 */
package com.rallavex.bcs.db.engine.upload.model;

import com.rallavex.bcs.db.engine.constants.UploadTypeEnum;

public class UploadedModel {

    /**
     * 存放路径
     */
    private final String uri;

    /**
     * 上传方式
     */
    private final UploadTypeEnum uploadType;

    public UploadedModel(String uri, UploadTypeEnum uploadType) {
        this.uploadType = uploadType;
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public UploadTypeEnum getUploadType() {
        return uploadType;
    }
}
