/*
 * Unchecked base exception for runtime failures; BusinessException extends it, so business errors
 * are OdfExceptions too.
 */
package com.dorsadex.odf2.core;

public class OdfException extends RuntimeException {

    public OdfException() {
    }

    public OdfException(String message) {
        super(message);
    }

    public OdfException(String message, Throwable cause) {
        super(message, cause);
    }

    public OdfException(Throwable cause) {
        super(cause);
    }
}
