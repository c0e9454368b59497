/*
 * Wraps a failure from a task's afterConstruction hook in Odf.runTask.
 */
package com.dorsadex.odf2.core;

public class OdfTaskAfterConstructionException extends RuntimeException {

    public OdfTaskAfterConstructionException(Throwable cause) {
        super(cause);
    }
}
