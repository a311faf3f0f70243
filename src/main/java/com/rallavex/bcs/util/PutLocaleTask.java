/*
 * Wraps a Runnable or Callable with a locale captured by the submitter, so the task sees it
 * through LocaleContextHolder on a worker thread. Only the method matching the constructor used
 * has a target; the other field stays null.
 */
package com.rallavex.bcs.util;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.springframework.context.i18n.LocaleContextHolder;

public class PutLocaleTask implements Runnable, Callable {

    private Runnable runnable;
    private Locale locale;

    private Callable callable;

    public PutLocaleTask(Runnable runnable, Locale locale) {
        this.runnable = runnable;
        this.locale = locale;
    }

    public PutLocaleTask(Callable callable, Locale locale) {
        this.locale = locale;
        this.callable = callable;
    }

    @Override
    public void run() {
        // The locale is reset afterwards, so the pool thread does not keep it for later tasks.
        LocaleContextHolder.setLocale(locale);
        try {
            runnable.run();
        } finally {
            // This clears the context rather than restoring any locale the thread held before.
            LocaleContextHolder.resetLocaleContext();
        }
    }

    @Override
    public Object call() throws Exception {
        LocaleContextHolder.setLocale(locale);
        try {
            return callable.call();
        } finally {
            LocaleContextHolder.resetLocaleContext();
        }
    }
}
