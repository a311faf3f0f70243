/*
 * Carries the caller's Spring locale to the provider as three string attachments and installs it
 * there in LocaleContextHolder, where RallavexException and LogUtils read it.
 */
package com.rallavex.bcs.dubbo.filter.transfer;

import java.util.Locale;

import org.apache.dubbo.rpc.RpcContext;
import org.springframework.context.i18n.LocaleContextHolder;

public class TransferLocale implements TransferData {

    @Override
    public void provideData(RpcContext rpcContext) {
        Locale locale = LocaleContextHolder.getLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Missing parts are empty strings, e.g. zh_CN sends language zh, country CN, variant
        // empty.
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();
        rpcContext.setAttachment("language", language);
        rpcContext.setAttachment("country", country);
        rpcContext.setAttachment("variant", variant);
    }

    @Override
    public void consumeData(RpcContext rpcContext) {
        String language = rpcContext.getAttachment("language");
        String country = rpcContext.getAttachment("country");
        String variant = rpcContext.getAttachment("variant");
        Locale locale;
        // All three absent means the caller sent none of them, so the JVM default is used.
        if (language == null && country == null && variant == null) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale(language, country, variant);
        }
        LocaleContextHolder.setLocale(locale);
    }

}
