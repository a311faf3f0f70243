/*
 * Static logging helpers in two groups. The *Locale methods treat their string as a message code,
 * resolve it through MessageUtil in the current thread's locale, and log the resolved text. That
 * resolution happens before SLF4J checks the level, so it runs even when the level is off. The
 * remaining methods pass an SLF4J pattern and arguments straight through, skipping the call when
 * the level is disabled.
 */
package com.rallavex.bcs.util;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.helpers.MessageFormatter;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * @Description: 日志组件
 */
public class LogUtils {
    //国际化
    public static void errorLocale(Logger logger, String errorCode, Object... args) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = MessageUtil.getMessage(errorCode, locale, args);
        logger.error(message);
    }

    /**
     * The throwable goes only to the logger, not into message resolution; args fill the code's
     * placeholders.
     */
    public static void errorLocale(Logger logger, String errorCode, Throwable thr, Object... args) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = MessageUtil.getMessage(errorCode, locale, args);
        logger.error(message, thr);
    }

    public static void warnLocale(Logger logger, String code, Object... args) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = MessageUtil.getMessage(code, locale, args);
        logger.warn(message);
    }

    public static void infoLocale(Logger logger, String code, Object... args) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = MessageUtil.getMessage(code, locale, args);
        logger.info(message);
    }

    public static void debugLocale(Logger logger, String code, Object... args) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = MessageUtil.getMessage(code, locale, args);
        logger.debug(message);
    }

    public static void traceLocale(Logger logger, String code, Object... args) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = MessageUtil.getMessage(code, locale, args);
        logger.trace(message);
    }

    public static void info(Logger logger, String logMsg, Object... args) {
        if (logger.isInfoEnabled()) {
            logger.info(logMsg, args);
        }
    }

    public static void error(Logger logger, String logMsg, Object... args) {
        if (logger.isErrorEnabled()) {
            logger.error(logMsg, args);
        }
    }

    /**
     * Formats the pattern first so the throwable is passed separately and logged with its stack
     * trace; e.g. "id {}" with arg 7 logs "id 7" plus the trace.
     */
    public static void error(Logger logger, Throwable throwable, String logMsg, Object... args) {
        if (logger.isErrorEnabled()) {
            String format = format(logMsg, args);
            logger.error(format, throwable);
        }
    }

    /**
     * A call like error(logger, msg, ex) picks this overload rather than the varargs one, since
     * Java prefers fixed-arity matches.
     */
    public static void error(Logger logger, String logMsg, Throwable t) {
        if (logger.isErrorEnabled()) {
            logger.error(logMsg, t);
        }
    }

    public static void warn(Logger logger, String logMsg, Throwable t) {
        if (logger.isWarnEnabled()) {
            logger.warn(logMsg, t);
        }
    }

    public static void warn(Logger logger, String logMsg, Object... args) {
        if (logger.isWarnEnabled()) {
            logger.warn(logMsg, args);
        }
    }


    /**
     * eg.
     * message = "hello {} {} {}" ,args = "world","yeah"
     * -> after format:"hello world yeah {}"
     */
    private static String format(String message, Object... params) {
        // With no arguments the pattern is returned untouched, without calling the formatter.
        if (params == null || params.length == 0) {
            return message;
        }
        return MessageFormatter.arrayFormat(message, params).getMessage();
    }
}
