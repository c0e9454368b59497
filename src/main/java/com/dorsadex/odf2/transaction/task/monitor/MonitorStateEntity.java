/*
 * Persistent per-run monitor state, mapped by ORMLite to the monitor table and scoped by variation
 * through its base class. A state is created with its id and creation time. Each polling round
 * calls nextLoop. Stopping flips the flag that repository queries filter on.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.OdfVariationEntity;

import java.time.Instant;
import java.util.Objects;

/**
 * One row in the monitor table: the state of a monitor within a business process run.
 */
@DatabaseTable(tableName = "monitor")
public class MonitorStateEntity extends OdfVariationEntity {
    public static final String MONITOR_ID_COLUMN = "monitor_id";
    public static final String CREATION_TIME_COLUMN = "creation_time";
    public static final String LAST_POLLING_TIME_COLUMN = "last_polling_time";
    public static final String COMPLETED_LOOPS_COLUMN = "completed_loops";
    public static final String STOPPED_COLUMN = "stopped";

    //monitorStateId is always in a form MonitorConfigurationId#BusinessProcessId
    @DatabaseField(columnName = MONITOR_ID_COLUMN, canBeNull = false)
    private String monitorId;

    /**
     * Instants are kept as ISO-8601 text produced by Instant.toString and parsed back by the
     * getters.
     */
    @DatabaseField(columnName = CREATION_TIME_COLUMN)
    private String creationTime;

    @DatabaseField(columnName = LAST_POLLING_TIME_COLUMN)
    private String lastPollingTime;

    @DatabaseField(columnName = COMPLETED_LOOPS_COLUMN)
    private int completedLoops;

    @DatabaseField(columnName = STOPPED_COLUMN)
    private boolean stopped;

    /**
     * No-arg constructor leaves every field unset; ORMLite needs it to build entities from rows it
     * reads.
     */
    public MonitorStateEntity() {
    }

    public MonitorStateEntity(String monitorId, Instant creationTime) {
        this.monitorId = Objects.requireNonNull(monitorId);
        this.creationTime = creationTime.toString();
    }

    public String getMonitorId() {
        return monitorId;
    }

    public Instant getCreationTime() {
        // An unset column reads as Instant.MIN, so a never-stamped state compares earlier than any
        // real time instead of failing to parse.
        return creationTime == null ? Instant.MIN : Instant.parse(creationTime);
    }

    public Instant getLastPollingTime() {
        return lastPollingTime == null ? Instant.MIN : Instant.parse(lastPollingTime);
    }

    public int getCompletedLoops() {
        return completedLoops;
    }

    /**
     * Counts one finished loop and stamps its time, e.g. completedLoops 2 becomes 3; only fields
     * change here, nothing is written until the entity is saved.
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
