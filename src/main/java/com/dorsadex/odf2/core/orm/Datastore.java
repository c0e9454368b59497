/*
 * Runtime class annotation choosing how an entity's table name is resolved; VERSIONED is the
 * default.
 */
package com.dorsadex.odf2.core.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Datastore {
    DatastoreType type() default DatastoreType.VERSIONED;
}
