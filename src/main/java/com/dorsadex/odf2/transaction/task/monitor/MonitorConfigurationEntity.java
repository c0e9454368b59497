/*
 * ORMLite-mapped row of the monitor_configuration table, looked up per monitor class within a
 * variation, and also used as the target type for monitors read from JSON settings. Durations are
 * stored as ISO-8601 text and parsed on every getter call. Blank values fall back: polling
 * interval to 60 seconds, sleep time to a quarter of the polling interval, and max running time to
 * zero, which Monitor treats as no limit.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.OdfVariationEntity;

import java.time.Duration;

import org.apache.commons.lang3.StringUtils;

@DatabaseTable(tableName = "monitor_configuration")
public class MonitorConfigurationEntity extends OdfVariationEntity {
    public static final String MONITOR_CLASS_COLUMN = "monitor_class";
    public static final String POLLING_INTERVAL_COLUMN = "polling_interval";
    public static final String SLEEP_TIME_COLUMN = "sleep_time";
    public static final String MAX_LOOPS_COLUMN = "max_loops";
    public static final String MAX_RUNNING_TIME_COLUMN = "max_running_time";
    public static final Duration DEFAULT_POLLING_INTERVAL = Duration.ofSeconds(60L);
    /**
     * A stored "PT0S" parses to this same zero and also means no limit.
     */
    public static final Duration INFINITE_RUNNING_TIME = Duration.ZERO;


    @DatabaseField(columnName = MONITOR_CLASS_COLUMN, canBeNull = false)
    private String monitorClass;
    @DatabaseField(columnName = POLLING_INTERVAL_COLUMN)
    private String pollingInterval;
    @DatabaseField(columnName = SLEEP_TIME_COLUMN)
    private String sleepTime;
    /**
     * Zero, the value of a fresh entity, means no loop limit as Monitor reads it.
     */
    @DatabaseField(columnName = MAX_LOOPS_COLUMN)
    private int maxLoops;
    @DatabaseField(columnName = MAX_RUNNING_TIME_COLUMN)
    private String maxRunningTime;

    /**
     * ORMLite needs a no-argument constructor to build rows.
     */
    public MonitorConfigurationEntity() {
    }

    public String getMonitorClass() {
        return this.monitorClass;
    }

    public void setMonitorClass(String monitorClass) {
        this.monitorClass = monitorClass;
    }

    public Duration getPollingInterval() {
        // Non-ISO text such as "60" makes Duration.parse throw DateTimeParseException on every
        // call, not when the value is stored.
        return StringUtils.isBlank(this.pollingInterval) ? DEFAULT_POLLING_INTERVAL : Duration.parse(this.pollingInterval);
    }

    public void setPollingInterval(String pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public Duration getSleepTime() {
        // A blank sleep time with polling "PT2M" gives 30 seconds; with both blank it gives 15
        // seconds.
        return StringUtils.isBlank(this.sleepTime) ? this.getPollingInterval().dividedBy(4L) : Duration.parse(this.sleepTime);
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getMaxLoops() {
        return this.maxLoops;
    }

    public void setMaxLoops(int maxLoops) {
        this.maxLoops = maxLoops;
    }

    public Duration getMaxRunningTime() {
        return StringUtils.isBlank(this.maxRunningTime) ? INFINITE_RUNNING_TIME : Duration.parse(this.maxRunningTime);
    }

    public void setMaxRunningTime(String maxRunningTime) {
        this.maxRunningTime = maxRunningTime;
    }
}
