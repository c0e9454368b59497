/*
 * Runs the cleanup checks at the end of a task run. It first closes the qualified default HTTP
 * client if the injector holds one, then fails if the data source proxy still reports open
 * connections. When a task exception is passed in, it is kept on the new failure, either as a
 * suppressed exception or as the cause, so neither failure is lost.
 */
package com.dorsadex.odf2.core;

import com.dorsadex.odf2.cdi.Key;
import com.dorsadex.odf2.commons.OdfDefault;
import com.dorsadex.odf2.core.cdi.Injector;
import com.dorsadex.odf2.core.orm.wrapper.DataSourceProxy;

import java.io.IOException;
import java.util.Optional;

import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BeforeExitAction {

    private static final Logger logger = LoggerFactory.getLogger(BeforeExitAction.class);

    private final String taskName;
    private final Injector injector;

    BeforeExitAction(String taskName, Injector injector) {
        this.taskName = taskName;
        this.injector = injector;
    }

    void apply() {
        apply(null);
    }

    /**
     * Closing happens first, so a close failure throws before the connection count is read.
     */
    void apply(Exception e) {
        checkAndCloseHttpClient(e);
        checkUnclosedConnections(e);
    }

    private void checkAndCloseHttpClient(Exception initialException) {
        Optional<CloseableHttpClient> httpClient = injector.singletonInstance(Key.of(CloseableHttpClient.class, OdfDefault.class));
        if (httpClient.isPresent()) {
            try {
                httpClient.get().close();
                logger.info("HTTP client successfully closed");
            } catch (IOException e) {
                OdfFrameworkException exception = new OdfFrameworkException(
                        String.format("Error occurred in '%s' while closing HTTP client", taskName), e);
                // Null means a normal exit with nothing to attach.
                if (initialException != null) {
                    exception.addSuppressed(initialException);
                }
                throw exception;
            }
        }
    }

    private void checkUnclosedConnections(Exception initialException) {
        // OdfUnclosedConnectionError extends Error, so it passes the catch blocks in Odf.runTask
        // that catch Exception.
        int connections = injector.instance(DataSourceProxy.class).getOpenConnections();
        if (connections > 0) {
            if (initialException != null) {
                throw new OdfUnclosedConnectionError(taskName, connections, initialException);
            }
            throw new OdfUnclosedConnectionError(taskName, connections);
        }
    }
}
