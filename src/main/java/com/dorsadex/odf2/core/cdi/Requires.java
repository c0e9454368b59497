/*
 * Runtime-visible class annotation listing modules that ModuleGraph loads too whenever the
 * annotated module is loaded.
 */
package com.dorsadex.odf2.core.cdi;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Requires {
	Class<? extends OdfModule>[] value();
}
