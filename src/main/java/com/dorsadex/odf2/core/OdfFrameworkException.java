/*
 * Unchecked base failure for framework errors, with the four standard RuntimeException
 * constructors; BeforeExitAction and ConcurrentMonitorIsRunningException use it.
 */
package com.dorsadex.odf2.core;

public class OdfFrameworkException extends RuntimeException {

    public OdfFrameworkException() {
    }

    public OdfFrameworkException(String message) {
        super(message);
    }

    public OdfFrameworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public OdfFrameworkException(Throwable cause) {
        super(cause);
    }
}
