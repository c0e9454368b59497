package com.dorsadex.odf2.core;

/**
 * Base for developer exceptions, which are related to incorrect use of api and misconfiguration.
 */
public class OdfDeveloperException extends RuntimeException {

    /**
     * Unchecked, so API misuse or misconfiguration surfaces without callers having to declare or
     * catch it.
     */
    public OdfDeveloperException() {
    }

    public OdfDeveloperException(String message) {
        super(message);
    }

    public OdfDeveloperException(String message, Throwable cause) {
        super(message, cause);
    }

    public OdfDeveloperException(Throwable cause) {
        super(cause);
    }
}
