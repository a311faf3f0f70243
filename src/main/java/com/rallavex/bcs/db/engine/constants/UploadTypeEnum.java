/*
 * Names the upload targets and resolves a case-insensitive code such as "oss" to one of them.
 */
package com.rallavex.bcs.db.engine.constants;

import org.apache.commons.lang3.StringUtils;

public enum UploadTypeEnum {

    HDFS, OSS, LOCAL;

    public static UploadTypeEnum getInstance(String code) {
        // Blank and unknown codes both yield null rather than an error.
        if (StringUtils.isBlank(code)) {
            return null;
        }
        for (UploadTypeEnum uploadTypeEnum : UploadTypeEnum.values()) {
            if (uploadTypeEnum.name().equalsIgnoreCase(code)) {
                return uploadTypeEnum;
            }
        }
        return null;
    }

}
