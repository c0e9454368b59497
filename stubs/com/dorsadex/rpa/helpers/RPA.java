// Stand-in for the RPA helper: the driver of the robot session that runs on this thread.
package com.dorsadex.rpa.helpers;

import com.dorsadex.rpa.driver.Driver;

import java.util.function.Supplier;

public final class RPA {
    private static final ThreadLocal<Driver> CURRENT = new ThreadLocal<>();

    private RPA() {
    }

    public static Driver driver() {
        Driver driver = CURRENT.get();
        if (driver == null) {
            throw new IllegalStateException("No robot session is running");
        }
        return driver;
    }

    public static <T> T runWith(Driver driver, Supplier<T> body) {
        Driver previous = CURRENT.get();
        CURRENT.set(driver);
        try {
            return body.get();
        } finally {
            CURRENT.set(previous);
        }
    }
}
