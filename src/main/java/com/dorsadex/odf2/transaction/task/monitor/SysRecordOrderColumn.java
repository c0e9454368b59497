/*
 * Extra monitor column named _sys_record_order whose value is a small JSON object holding hit
 * order 1 and the current local time from its clock.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class SysRecordOrderColumn implements MonitorColumn {

    private final Clock clock;

    public SysRecordOrderColumn() {
        this(Clock.systemDefaultZone());
    }

    /**
     * Accepts any clock, so the timestamp can be pinned to a fixed instant.
     */
    SysRecordOrderColumn(Clock clock) {
        this.clock = clock;
    }

    @Override
    public String name() {
        return "_sys_record_order";
    }

    @Override
    public String value() {
        // Formats to milliseconds in the clock's zone with no offset, giving text like
        // {"hitOrder":1,"hitOrderDate":"<yyyy-MM-ddTHH:mm:ss.SSS>"}.
        String orderDate = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .withZone(clock.getZone())
                .format(LocalDateTime.now(clock));
        return String.format("{\"hitOrder\":1,\"hitOrderDate\":\"%s\"}", orderDate);
    }
}
