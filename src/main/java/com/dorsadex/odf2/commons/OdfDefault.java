package com.dorsadex.odf2.commons;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Annotation used for ODF internal classes.
 */
@Deprecated
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface OdfDefault {
}
