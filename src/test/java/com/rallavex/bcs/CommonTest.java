/*
 * Checks context handling across the code. RallavexException messages and LogUtils.errorLocale
 * output are resolved in the locale that LocaleContextHolder holds for the current thread.
 * PutLocaleTask and PutTraceIdTask carry a locale or an MDC traceId onto a pool thread, and a
 * Dubbo call carries both to the provider. RallavexExceptionHandler turns each kind of controller
 * exception into a JSON body with a code and a message. The tests set thread-bound state on the
 * JUnit thread, and resetContext clears it after each test.
 */
package com.rallavex.bcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bcs.util.LogUtils;
import com.rallavex.bcs.util.PutLocaleTask;
import com.rallavex.bcs.util.PutTraceIdTask;
import com.rallavex.bcs.web.config.RallavexExceptionHandler;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.dubbo.config.ApplicationConfig;
import org.apache.dubbo.config.ProtocolConfig;
import org.apache.dubbo.config.ReferenceConfig;
import org.apache.dubbo.config.RegistryConfig;
import org.apache.dubbo.config.ServiceConfig;
import org.apache.dubbo.rpc.RpcException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.MDC;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * Localized messages, context carried across Dubbo calls and pool threads, and web error
 * responses.
 */
class CommonTest {

    /**
     * LocaleContextHolder and MDC are bound to the running thread; without this reset, a locale or
     * traceId set by one test would still be present in the next test that runs on the same
     * thread.
     */
    @AfterEach
    void resetContext() {
        LocaleContextHolder.resetLocaleContext();
        MDC.clear();
    }

    @Test
    void exceptionAndLogMessagesResolveInTheThreadsLocale() {
        List<String> logged = new ArrayList<>();
        // The dynamic proxy implements the slf4j Logger and records the first argument of every
        // error call, which is the message that has already been resolved.
        Logger logger = (Logger) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Logger.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("error")) {
                        logged.add((String) args[0]);
                    }
                    // Methods that return boolean, such as the isErrorEnabled level check, answer
                    // true; every other method returns null, which suits the void logging methods.
                    return method.getReturnType() == boolean.class ? true : null;
                });
        LocaleContextHolder.setLocale(Locale.ENGLISH);
        // With ENGLISH set, the code ILLEGAL_ARGUMENT and the argument "name" give "Illegal
        // argument: name", so the argument follows the localized text.
        assertEquals("Illegal argument: name", new RallavexException("ILLEGAL_ARGUMENT", "name").getMessage());
        LogUtils.errorLocale(logger, "INTERNAL_ERROR", "disk");
        LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
        RallavexException chinese = new RallavexException("ILLEGAL_ARGUMENT", "name");
        assertEquals("非法参数异常: name", chinese.getMessage());
        assertEquals("ILLEGAL_ARGUMENT", chinese.getErrorCode());
        LogUtils.errorLocale(logger, "INTERNAL_ERROR", "disk");
        // Each logged message was resolved in the locale active at its call: English first, then
        // Chinese.
        assertEquals(List.of("Internal error: disk", "内部异常错误: disk"), logged);
        // A code with no message entry yields the code itself as the message.
        assertEquals("NO_SUCH_CODE", new RallavexException("NO_SUCH_CODE").getMessage());
    }

    @Test
    void poolTasksRunWithTheSubmittersLocaleAndTraceId() throws Exception {
        // A single thread serves every task, and no locale or traceId was ever set on that thread,
        // so each value seen inside a task comes from the wrapper.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            Callable<Object> locale = LocaleContextHolder::getLocale;
            // The cast picks submit(Callable), so the inner Callable's return value comes back
            // through the Future.
            assertEquals(Locale.FRANCE, pool.submit((Callable<?>) new PutLocaleTask(locale, Locale.FRANCE)).get());
            Callable<Object> traceId = () -> MDC.get("traceId");
            assertEquals("trace-7", pool.submit((Callable<?>) new PutTraceIdTask(traceId, "trace-7")).get());
            List<Object> seen = new ArrayList<>();
            // Here the wrapper is built around a Runnable and submitted as one; get() waits for it
            // to finish, so seen is filled before the assertion runs.
            pool.submit((Runnable) new PutLocaleTask((Runnable) () -> seen.add(LocaleContextHolder.getLocale()), Locale.GERMAN)).get();
            pool.submit((Runnable) new PutTraceIdTask((Runnable) () -> seen.add(MDC.get("traceId")), "trace-8")).get();
            assertEquals(List.of(Locale.GERMAN, "trace-8"), seen);
        } finally {
            pool.shutdown();
        }
    }

    /**
     * The service of the Dubbo call.
     */
    public interface ContextService {
        String[] context();
    }

    @Test
    void dubboCallBringsLocaleAndTraceIdToTheProvider() throws Exception {
        // Port 0 asks the OS for a free port. The socket is closed again so that the Dubbo
        // protocol can bind to that port number.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApplicationConfig application = new ApplicationConfig("context-test");
        // QoS is turned off, so the export opens no extra command port.
        application.setQosEnable(false);
        ServiceConfig<ContextService> service = new ServiceConfig<>();
        service.setApplication(application);
        // With no registry, the service is exported only on the protocol port, and the reference
        // below connects to it directly through setUrl.
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
        // With one provider thread, the second call runs on the same thread as the first, so a
        // traceId left behind there would show up in the null check below.
        protocol.setThreads(1);
        service.setProtocol(protocol);
        service.setInterface(ContextService.class);
        // The provider reports what its own thread sees: the locale as a language tag and the MDC
        // traceId.
        service.setRef(() -> new String[]{LocaleContextHolder.getLocale().toLanguageTag(), MDC.get("traceId")});
        service.export();
        ReferenceConfig<ContextService> reference = new ReferenceConfig<>();
        reference.setApplication(application);
        reference.setInterface(ContextService.class);
        reference.setUrl("dubbo://127.0.0.1:" + port);
        try {
            LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
            MDC.put("traceId", "trace-42");
            String[] seenByProvider = reference.get().context();
            assertEquals("zh-CN", seenByProvider[0]);
            assertEquals("trace-42", seenByProvider[1]);
            MDC.remove("traceId");
            // Once the caller has removed its traceId, the provider must see none.
            assertNull(reference.get().context()[1]);
        } finally {
            reference.destroy();
            service.unexport();
        }
    }

    /**
     * Throws the exception that the path names.
     */
    @RestController
    static class FailingController {
        @GetMapping("/fail/{kind}")
        String fail(@PathVariable String kind) {
            switch (kind) {
                case "rallavex":
                    throw new RallavexException("ILLEGAL_ARGUMENT", "id");
                case "rpc":
                    // The RallavexException travels as the cause of a business RpcException; the
                    // expected body holds the code and message of that cause.
                    throw new RpcException(RpcException.BIZ_EXCEPTION, new RallavexException("INTERNAL_ERROR", "remote"));
                case "argument":
                    throw new IllegalArgumentException("bad id");
                default:
                    throw new IllegalStateException("broken");
            }
        }
    }

    @Test
    void exceptionHandlerAnswersEachKindWithItsJson() throws Exception {
        LocaleContextHolder.setLocale(Locale.ENGLISH);
        // Standalone setup with only this controller. Its exception resolvers are replaced by
        // RallavexExceptionHandler alone, so every error body comes from that handler.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(new FailingController())
                .setHandlerExceptionResolvers(new RallavexExceptionHandler()).build();
        // Each row holds the path segment, the expected code and the expected message. An
        // IllegalArgumentException maps to "validated error" with its own message; any other
        // exception maps to "unknown error".
        String[][] expected = {
                {"rallavex", "ILLEGAL_ARGUMENT", "Illegal argument: id"},
                {"rpc", "INTERNAL_ERROR", "Internal error: remote"},
                {"argument", "validated error", "bad id"},
                {"other", "unknown error", "broken"}};
        for (String[] kind : expected) {
            String body = mvc.perform(get("/fail/" + kind[0])).andReturn().getResponse().getContentAsString();
            JSONObject json = JSON.parseObject(body);
            // The body is passed as the failure message, so a mismatch shows the whole JSON.
            assertEquals(kind[1], json.getString("code"), body);
            assertEquals(kind[2], json.getString("message"), body);
        }
    }
}
