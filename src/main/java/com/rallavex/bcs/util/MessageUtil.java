/*
 * Holds one shared Spring ResourceBundleMessageSource, configured once from message.properties on
 * the classpath when the class is first used, and resolves codes against it for a given locale.
 * Every message lookup in RallavexException and LogUtils passes through getMessage, so all of them
 * depend on that configuration loading.
 */
package com.rallavex.bcs.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.io.ClassPathResource;

/**
 * message 工具
 */
public class MessageUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageUtil.class);
    private static final String MESSAGE_CONFIG_PATH = "message.properties";
    private static final String MESSAGE_BASENAMES_KEY = "message-basenames";
    private static final String USE_CODE_AS_DEFAULT_MESSAGE = "useCodeAsDefaultMessage";
    private static final String FILE_SPLIT = ",";
    private static final String FILE_ENCODING = "utf8";
    private static final ResourceBundleMessageSource MESSAGE_SOURCE = new ResourceBundleMessageSource();

    static {
        ClassPathResource resource = new ClassPathResource(MESSAGE_CONFIG_PATH);
        Properties properties = new Properties();
        try (InputStream in = resource.getInputStream()) {
            // A missing or unreadable file fails class initialization with its cause.
            properties.load(in);

            // message-basenames is a comma-separated list of bundle names; entries are not
            // trimmed, so spaces around commas become part of a name.
            String messageBasenames = properties.get(MESSAGE_BASENAMES_KEY).toString();

            MESSAGE_SOURCE.setBasenames(messageBasenames.split(FILE_SPLIT));
            MESSAGE_SOURCE.setDefaultEncoding(FILE_ENCODING);
            Object useCodeAsDefaultMessage = properties.get(USE_CODE_AS_DEFAULT_MESSAGE);
            // Only a value that parses as true, in any letter case, turns this on; otherwise an
            // unknown code makes getMessage throw NoSuchMessageException instead of returning the
            // code.
            if (useCodeAsDefaultMessage != null && Boolean.parseBoolean(useCodeAsDefaultMessage.toString())) {
                MESSAGE_SOURCE.setUseCodeAsDefaultMessage(true);
            }
        } catch (IOException e) {
            LOGGER.error("load message config file failed", e);
            throw new IllegalStateException("load message config file failed", e);
        }
    }

    public static String getMessage(String code, Locale locale, Object... args) {
        return MESSAGE_SOURCE.getMessage(code, args, locale);
    }
}
