/*
 * Lets tasks read the current instant from an injectable Clock; dateNow converts that instant to a
 * java.util.Date.
 */
package com.dorsadex.odf2.core.time;

import java.time.Clock;
import java.util.Date;

/**
 * The one source of "now" for tasks, so that a test can pin the clock.
 */
public interface OdfTime {
    Clock getClock();

    default Date dateNow() {
        return Date.from(getClock().instant());
    }
}
