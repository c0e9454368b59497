/*
 * Registers a JDBC driver with DriverManager and returns a handle whose close deregisters that
 * same instance, so a try-with-resources block can scope the registration. Before registering,
 * wrapDriver deregisters every stored driver whose class name and class-loader class name both
 * match the passed driver. DriverManager's list is global, so both steps affect every caller in
 * the JVM.
 */
package com.dorsadex.odf2.core.orm.util;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Objects;

/**
 * <p>Registers the passed JDBC driver after removing drivers with the same class name, loaded by a classloader of the
 * same type, from the global JDBC list of registered drivers. Closing deregisters the passed driver.</p>
 */
public class DriverWrapper implements AutoCloseable {

    private final Driver driver;

    private DriverWrapper(Driver driver) {
        this.driver = driver;
    }

    public static DriverWrapper wrapDriver(Driver driver) throws SQLException {
        // Removal has to run before registering; otherwise the passed driver would match itself by
        // both names and be deregistered by the loop.
        removeAlreadyRegisteredDrivers(driver);
        DriverManager.registerDriver(driver);
        return new DriverWrapper(driver);
    }

    @Override
    public void close() throws SQLException {
        DriverManager.deregisterDriver(driver);
    }

    private static void removeAlreadyRegisteredDrivers(Driver passed) throws SQLException {
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver stored = drivers.nextElement();
            if (shouldBeRemoved(stored, passed)) {
                DriverManager.deregisterDriver(stored);
            }
        }
    }

    /**
     * Compares names rather than Class objects, so a copy of the same driver class loaded by
     * another loader instance of the same loader type counts as a duplicate and gets removed.
     */
    private static boolean shouldBeRemoved(final Driver stored, final Driver passed) {
        final Class<? extends Driver> storedClass = stored.getClass();
        final Class<? extends Driver> passedClass = passed.getClass();
        final boolean classNamesEqual = Objects.equals(storedClass.getName(), passedClass.getName());
        final ClassLoader storedClassLoader = storedClass.getClassLoader();
        final ClassLoader passedClassLoader = passedClass.getClassLoader();
        final boolean classLoaderNamesEqual = Objects.equals(storedClassLoader.getClass().getName(), passedClassLoader.getClass().getName());

        return classNamesEqual && classLoaderNamesEqual;
    }
}
