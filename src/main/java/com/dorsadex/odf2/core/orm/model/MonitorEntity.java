/*
 * Stores one monitor's progress as an ORMLite row: a unique, non-null id, the creation and last
 * polling instants kept as ISO-8601 strings, a completed-loop counter and a stopped flag. Instants
 * go in through Instant.toString() and come back through Instant.parse, and a missing value reads
 * as Instant.MIN. nextLoop moves the counter and the polling stamp together. Nothing here writes
 * to the database itself.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.Instant;
import java.util.Objects;

@DatabaseTable(tableName = "monitor")
public class MonitorEntity extends OdfEntity {

    public static final String MONITOR_ID_COLUMN = "monitor_id";
    public static final String CREATION_TIME_COLUMN = "creation_time";
    public static final String LAST_POLLING_TIME_COLUMN = "last_polling_time";
    public static final String COMPLETED_LOOPS_COLUMN = "completed_loops";
    public static final String STOPPED_COLUMN = "stopped";

    @DatabaseField(columnName = MONITOR_ID_COLUMN, uniqueIndex = true, canBeNull = false)
    private String monitorId;
    @DatabaseField(columnName = CREATION_TIME_COLUMN)
    private String creationTime;
    @DatabaseField(columnName = LAST_POLLING_TIME_COLUMN)
    private String lastPollingTime;
    @DatabaseField(columnName = COMPLETED_LOOPS_COLUMN)
    private int completedLoops;
    @DatabaseField(columnName = STOPPED_COLUMN)
    private boolean stopped;

    /**
     * ORMLite needs a no-argument constructor to build entities from rows it reads.
     */
    public MonitorEntity() {
    }

    public MonitorEntity(String monitorId, Instant creationTime) {
        this.monitorId = Objects.requireNonNull(monitorId);
        // A null creationTime throws NullPointerException here, after monitorId has already been
        // checked.
        this.creationTime = creationTime.toString();
    }

    public String getMonitorId() {
        return monitorId;
    }

    public Instant getCreationTime() {
        // Rows with no stored creation time read as Instant.MIN instead of failing in parse.
        return creationTime == null ? Instant.MIN : Instant.parse(creationTime);
    }

    public Instant getLastPollingTime() {
        // A monitor that has never polled reads as Instant.MIN, so it always looks overdue for its
        // first poll.
        return lastPollingTime == null ? Instant.MIN : Instant.parse(lastPollingTime);
    }

    public int getCompletedLoops() {
        return completedLoops;
    }

    public void nextLoop(Instant now) {
        completedLoops++;
        lastPollingTime = now.toString();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
