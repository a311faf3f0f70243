/*
 * Submits SQL through a VDSAdaptor chosen by the engine type in the EngineConfig, using a lazily
 * created single instance whose map registers only AIR and PRESTO. Callers wrap the SQL in
 * VDSSubmitRequest, which rejects a null statement at construction.
 */
package com.rallavex.bcs.db.engine;

import com.rallavex.bcs.db.engine.adaptor.VDSAdaptor;
import com.rallavex.bcs.db.engine.air.AirVDSAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.trino.PrestoVDSAdaptor;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

public class VDSService {

    private final Map<EngineTypeEnum, VDSAdaptor> maps = Maps.newConcurrentMap();

    private static final class SingleHolder {
        static final VDSService single = new VDSService();
    }

    /**
     * 获取 VDSService 单例对象
     */
    public static VDSService getInstance() {
        return SingleHolder.single;
    }

    private VDSService() {
        init();
    }

    private void init() {
        maps.put(EngineTypeEnum.AIR, new AirVDSAdaptor());
        // No NORMAL entry is registered, so submit with a NORMAL config ends in EngineException
        // ILLEGAL_ARGUMENT from getAdaptor.
        maps.put(EngineTypeEnum.PRESTO, new PrestoVDSAdaptor());
    }

    /**
     * 提交 SQL
     */
    public boolean submit(EngineConfig config, VDSSubmitRequest req) {
        if (null == config) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // req itself is not checked; a null request reaches the adaptor as given.
        return this.getAdaptor(config.getEngineType()).submit(config, req);
    }

    /**
     * 获取 VDSAdapter
     */
    private VDSAdaptor getAdaptor(EngineTypeEnum engineType) {
        if (null == engineType) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        VDSAdaptor vdsAdaptor = maps.get(engineType);
        if (null == vdsAdaptor) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return vdsAdaptor;
    }


    //-------------------------------------------------------------------------------------------
    // POJO

    public static class VDSSubmitRequest {

        /**
         * sql 语句
         */
        private final String sql;

        public VDSSubmitRequest(String sql) {
            // Objects.requireNonNull throws NullPointerException with the given message, so no
            // request can hold a null sql; an empty string is still accepted.
            this.sql = Objects.requireNonNull(sql, "sql is mission.");
        }


        public String getSql() {
            return sql;
        }

    }


}
