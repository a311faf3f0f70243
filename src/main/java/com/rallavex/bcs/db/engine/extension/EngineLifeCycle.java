/*
 * Forest lifecycle hook that runs on each call of a method carrying EngineExtension. It finds the
 * argument bound to the EngineConfigKey.CONFIG variable, checks that it is an EngineConfig, and
 * copies its read and connect timeouts onto the outgoing request. Missing values fall back to the
 * default constants, and a wrongly typed argument fails with ILLEGAL_ARGUMENT.
 */
package com.rallavex.bcs.db.engine.extension;

import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.dtflys.forest.http.ForestRequest;
import com.dtflys.forest.lifecycles.MethodAnnotationLifeCycle;
import com.dtflys.forest.mapping.MappingVariable;
import com.dtflys.forest.reflection.ForestMethod;

public class EngineLifeCycle implements MethodAnnotationLifeCycle<EngineExtension, Object> {
    @Override
    public void onMethodInitialized(ForestMethod forestMethod, EngineExtension annotation) {
    }

    @Override
    public void onInvokeMethod(ForestRequest request, ForestMethod method, Object[] args) {
        MappingVariable variable = method.getVariable(EngineConfigKey.CONFIG);
        if (variable.getIndex() > args.length) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        Object arg = args[variable.getIndex()];
        // This also rejects null, because instanceof is false for null.
        if (!(arg instanceof EngineConfig)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        EngineConfig engineConfig = (EngineConfig) arg;
        Integer readTimeOut = engineConfig.getValue(EngineConfigKey.READ_TIME_OUT, EngineConfigKey.DEFAULT_READ_TIME_OUT);
        Integer connectTimeOut = engineConfig.getValue(EngineConfigKey.CONNECT_TIME_OUT, EngineConfigKey.DEFAULT_CONNECT_TIME_OUT);
        request.setReadTimeout(readTimeOut);
        request.setConnectTimeout(connectTimeOut);
    }
}
