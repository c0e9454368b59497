/*
 * Wraps a failure from a runner's afterConstruction hook in Odf.runTask.
 */
package com.dorsadex.odf2.core;

public class OdfRunnerAfterConstructionException extends RuntimeException {

    public OdfRunnerAfterConstructionException(Throwable cause) {
        super(cause);
    }
}
