/*
 * Checks a client Result and turns any failure into an EngineException after logging it. The
 * caller's message is used only as the log prefix, and the caller's error code is used only for
 * failures that carry a response.
 */
package com.rallavex.bcs.db.engine.utils;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.ErrorCode;
import com.rallavex.tardis.sdk.client.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 结果校验器
 *
 */
public class AirEngineResultUtils {

    private static final Logger log = LoggerFactory.getLogger(AirEngineResultUtils.class);

    public static void checkResult(Result<?> result, ErrorCode errorCode, String errorMsg) {
        if (null == result) {
            log.error("{} error,result is null", errorMsg);
            // A missing response always maps to the fixed non-response code, whatever errorCode
            // was passed.
            throw new EngineException(EngineErrorCode.ENGINE_NON_RESPONSE_ERROR);
        } else if (!result.isSuccess() || null == result.getData()) {
            log.error("{} error:{}", errorMsg, result.getErrorMsg());
            // A successful result with null data also lands here, carrying the result's own error
            // code as detail.
            throw new EngineException(errorCode, result.getErrorCode());
        }
    }
}
