/*
 * Gives the current time as a java.util.Date, reading the clock in a chosen zone and defaulting to
 * UTC; the class only holds static members and cannot be instantiated.
 */
package com.dorsadex.odf2.core.orm.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

public final class DateUtils {
    public static final ZoneId UTC_TIMEZONE = ZoneId.of("UTC");

    private DateUtils() {
    }

    public static Date dateNow() {
        return dateNow(UTC_TIMEZONE);
    }

    public static Date dateNow(ZoneId zoneId) {
        LocalDateTime localNow = LocalDateTime.now(zoneId);
        ZonedDateTime zonedDateTime = localNow.atZone(zoneId);
        return Date.from(zonedDateTime.toInstant());
    }
}
