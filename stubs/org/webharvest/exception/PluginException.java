// Stand-in for Web-Harvest's plugin failure.
package org.webharvest.exception;

public class PluginException extends RuntimeException {
    public PluginException(String message) {
        super(message);
    }
}
