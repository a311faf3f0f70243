/*
 * Spring MVC exception resolver that turns any exception thrown by a handler into a JSON
 * WebJsonResult written straight to the response body. Checks run in order: a RallavexException,
 * then a Dubbo business RpcException whose cause is one, then an IllegalArgumentException, then
 * anything else. The first three log at warn and the last at error. Returning an empty
 * ModelAndView tells Spring the exception is handled and no view is rendered.
 */
package com.rallavex.bcs.web.config;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bcs.RallavexException;
import com.rallavex.bcs.web.WebJsonResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * @Description: RallavexException异常拦截器
 */
public class RallavexExceptionHandler implements HandlerExceptionResolver {

    private static final Logger log = LoggerFactory.getLogger(RallavexExceptionHandler.class);

    private static final ModelAndView EMPTY_MODEL_AND_VIEW = new ModelAndView();

    /**
     * Lets the IOException from getWriter escape without being declared.
     */
    @SneakyThrows
    @Override
    public ModelAndView resolveException(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler, Exception e) {
        httpServletResponse.setCharacterEncoding("UTF-8");
        httpServletResponse.setContentType("application/json; charset = utf-8");
        WebJsonResult webJsonResult;
        if (e instanceof RallavexException) {
            RallavexException rallavexException = (RallavexException)e;
            String errorCode = rallavexException.getErrorCode();
            // The code and its locale-resolved text go to the client as the error pair.
            webJsonResult = WebJsonResult.error(errorCode, rallavexException.getMessage());
            log.warn("print error log", e);
        } else if (getRallavexExceptionFromRpcExceptionIfHas(e) != null){
            RallavexException rallavexException = getRallavexExceptionFromRpcExceptionIfHas(e);
            String errorCode = rallavexException.getErrorCode();
            webJsonResult = WebJsonResult.error(errorCode, rallavexException.getMessage());
            log.warn("print error log", e);
        } else if (e instanceof IllegalArgumentException) {
            // Fixed labels stand in for a code on exceptions that carry none; the exception's own
            // message is sent as-is.
            webJsonResult = WebJsonResult.error("validated error", e.getMessage());
            log.warn("print error log", e);
        } else {
            webJsonResult = WebJsonResult.error("unknown error", e.getMessage());
            log.error("print error log", e);
        }
        // Serialized with fastjson's toJSONString.
        httpServletResponse.getWriter().write(JSONObject.toJSONString(webJsonResult));
        return EMPTY_MODEL_AND_VIEW;
    }

    /**
     * Unwraps a Dubbo business RpcException whose direct cause is an RallavexException; returns
     * null for any other exception.
     */
    private RallavexException getRallavexExceptionFromRpcExceptionIfHas(Exception e) {
        if (!(e instanceof RpcException)) {
            return null;
        }
        RpcException rpcException = (RpcException)e;
        // Only RpcExceptions whose code marks them as business errors are unwrapped.
        if (!rpcException.isBiz()) {
            return null;
        }
        Throwable cause = rpcException.getCause();
        if (cause instanceof RallavexException) {
            return (RallavexException)cause;
        }
        return null;
    }
}
