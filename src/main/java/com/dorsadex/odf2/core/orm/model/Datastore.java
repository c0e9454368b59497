package com.dorsadex.odf2.core.orm.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies logical datastore for an annotated entity.
 * Name pattern is in {@link DatastoreType#resolveName}
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Datastore {

    /**
     * Without an explicit type an entity gets the versioned name, which changes with each model
     * version.
     */
    DatastoreType type() default DatastoreType.VERSIONED;
}
