/*
 * Persists the running state of one monitor in the monitor table, keyed uniquely by monitor id.
 * Times are held as ISO-8601 strings from Instant.toString and parsed back on read, with
 * Instant.MIN standing for a time never set. nextLoop is the only way the loop count and last
 * polling time change.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.Instant;
import java.util.Objects;

@DatabaseTable(tableName = "monitor")
public class MonitorStateEntity extends OdfEntity {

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

    public MonitorStateEntity() {
    }

    /**
     * Both arguments are required: a null id fails the requireNonNull check, and a null creation
     * time throws when toString is called on it.
     */
    public MonitorStateEntity(String monitorId, Instant creationTime) {
        this.monitorId = Objects.requireNonNull(monitorId);
        this.creationTime = creationTime.toString();
    }

    public String getMonitorId() {
        return monitorId;
    }

    public Instant getCreationTime() {
        return creationTime == null ? Instant.MIN : Instant.parse(creationTime);
    }

    public Instant getLastPollingTime() {
        return lastPollingTime == null ? Instant.MIN : Instant.parse(lastPollingTime);
    }

    public int getCompletedLoops() {
        return completedLoops;
    }

    /**
     * Increments the counter and records the poll time together, so after the first call
     * getLastPollingTime no longer returns Instant.MIN.
     */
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
