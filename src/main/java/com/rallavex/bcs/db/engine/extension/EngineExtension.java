/*
 * Runtime-retained annotation for Forest interface types or methods. Forest runs EngineLifeCycle
 * for annotated methods, which sets request timeouts from an EngineConfig argument.
 */
package com.rallavex.bcs.db.engine.extension;

import com.dtflys.forest.annotation.MethodLifeCycle;
import com.dtflys.forest.annotation.RequestAttributes;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.TYPE, ElementType.METHOD})
@MethodLifeCycle(EngineLifeCycle.class)
@Retention(RetentionPolicy.RUNTIME)
@RequestAttributes
public @interface EngineExtension {
}
