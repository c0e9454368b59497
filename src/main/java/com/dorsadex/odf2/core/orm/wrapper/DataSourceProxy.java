/*
 * Wraps a data source that is looked up only on first use, and counts the connections handed out
 * that are not closed yet. Each connection from either getConnection overload passes through
 * track. track raises the count and returns a dynamic proxy that lowers it on the first close and
 * forwards every call to the real connection. getOpenConnections reads the count, for example to
 * find connections that a task left open. Logging, timeout and wrapper calls also go to the
 * looked-up source, except getParentLogger, which never touches it.
 */
package com.dorsadex.odf2.core.orm.wrapper;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Wraps the host's data source and counts the connections it handed out that are not closed yet.
 * The host's data source is asked for only when the first connection is needed.
 */
public class DataSourceProxy implements DataSource {

    private final Supplier<DataSource> target;
    private final AtomicInteger openConnections = new AtomicInteger();
    /**
     * Written and read only inside the synchronized dataSource(); it stays null until the first
     * call.
     */
    private DataSource dataSource;

    public DataSourceProxy(final Supplier<DataSource> target) {
        this.target = target;
    }

    public int getOpenConnections() {
        return openConnections.get();
    }

    /**
     * Synchronized so that concurrent first calls run the supplier only once. A supplier that
     * returns null is asked again on the next call.
     */
    private synchronized DataSource dataSource() {
        if (dataSource == null) {
            dataSource = target.get();
        }
        return dataSource;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return track(dataSource().getConnection());
    }

    @Override
    public Connection getConnection(final String username, final String password) throws SQLException {
        return track(dataSource().getConnection(username, password));
    }

    /**
     * The count rises before the proxy exists, so a connection that is never closed stays counted.
     * For example, two getConnection calls and one close leave 1.
     */
    private Connection track(final Connection connection) {
        openConnections.incrementAndGet();
        // One flag per connection, so closing the same proxy a second time does not lower the
        // count again.
        final AtomicBoolean closed = new AtomicBoolean();
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    // The count drops before the real close runs, so it drops even when that close
                    // throws.
                    if (method.getName().equals("close") && closed.compareAndSet(false, true)) {
                        openConnections.decrementAndGet();
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflective wrapper, so callers see the connection's own
                        // SQLException or runtime exception.
                        throw e.getCause();
                    }
                });
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return dataSource().getLogWriter();
    }

    @Override
    public void setLogWriter(final PrintWriter out) throws SQLException {
        dataSource().setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(final int seconds) throws SQLException {
        dataSource().setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return dataSource().getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return Logger.getLogger(DataSourceProxy.class.getName());
    }

    @Override
    public <T> T unwrap(final Class<T> iface) throws SQLException {
        return dataSource().unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException {
        return dataSource().isWrapperFor(iface);
    }
}
