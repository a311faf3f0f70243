package com.rallavex.bcs.db.engine.upload;

import com.rallavex.bcs.db.engine.model.file.server.UploadServerConfig;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;

/**
 * One upload implementation per storage type, chosen by UploadAdaptorSelector.
 */
public interface UploadAdaptor {

    /**
     * 把本地的 path 路径下的文件上传到远程服务器
     *
     * @param path             本地文件路径
     * @param fileName         上传到服务器中对应的文件名
     * @param uploadServerConfig 服务器配置
     *
     * @return 上传后的文件在服务器中的路径
     */
    UploadedModel upload(final String path, final String fileName, final UploadServerConfig uploadServerConfig);

}
