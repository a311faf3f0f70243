/*
 * Process-wide singleton that picks an UploadAdaptor by the config's upload type and delegates the
 * upload to it. The holder class creates the single instance on the first getInstance call, and
 * the constructor fills the map with the HDFS adaptor only. Nothing here changes the map after
 * construction, so lookups read a map that was complete before the instance was published.
 */
package com.rallavex.bcs.db.engine.upload;

import com.rallavex.bcs.db.engine.constants.UploadTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.file.server.UploadServerConfig;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;
import com.google.common.collect.Maps;

import java.util.Map;

public class UploadAdaptorSelector {

    /**
     * Keyed by upload type; holds one shared adaptor instance per type.
     */
    private final Map<UploadTypeEnum, UploadAdaptor> cache = Maps.newHashMap();

    private static final class SingleHolder {
        static final UploadAdaptorSelector single = new UploadAdaptorSelector();
    }

    /**
     * 获取单例
     *
     * @return UploadAdaptorSelector
     */
    public static UploadAdaptorSelector getInstance() {
        return SingleHolder.single;
    }

    private UploadAdaptorSelector() {
        init();
    }

    private void init() {
        cache.put(UploadTypeEnum.HDFS, new HDFSUploadAdaptor());
    }

    /**
     * A null config, a null type or a type with no adaptor all raise ILLEGAL_ARGUMENT; localPath
     * and fileName are checked by the adaptor itself.
     */
    public UploadedModel upload(final String localPath, final String fileName, final UploadServerConfig config) {
        if (null == config) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        UploadTypeEnum uploadType = config.uploadType();
        if (null == uploadType) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        UploadAdaptor uploadAdaptor = this.cache.get(uploadType);

        if (null == uploadAdaptor) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        return uploadAdaptor.upload(localPath, fileName, config);
    }
}
