/*
 * Implements OdfTime with Clock.systemUTC(), so dateNow gives the real current time.
 */
package com.dorsadex.odf2.core.time;

import java.time.Clock;

/**
 * The system clock in UTC.
 */
public class ProductionTime implements OdfTime {
    @Override
    public Clock getClock() {
        return Clock.systemUTC();
    }
}
