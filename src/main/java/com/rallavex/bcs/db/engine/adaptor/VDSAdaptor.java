/*
 * Contract for engine adaptors that submit a VDS request under a given engine config and report
 * their engine type.
 */
package com.rallavex.bcs.db.engine.adaptor;

import com.rallavex.bcs.db.engine.VDSService;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.model.EngineConfig;

public interface VDSAdaptor {

    boolean submit(EngineConfig engineConfig, VDSService.VDSSubmitRequest request);

    /**
     * 查询引擎类型
     *
     * @return 类型
     */
    EngineTypeEnum engineType();
}
