/*
 * Maps one row of the monitor_configuration table, at most one per monitor class, and turns its
 * text columns into Duration values with fallbacks. Durations are stored as ISO-8601 strings such
 * as PT30S and are parsed on every getter call, so an invalid stored string throws only when it is
 * read. Sleep time falls back to a quarter of the polling interval, which in turn falls back to
 * sixty seconds.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.Duration;

import org.apache.commons.lang3.StringUtils;

@DatabaseTable(tableName = "monitor_configuration")
public class MonitorConfigurationEntity extends OdfEntity {

    public static final String MONITOR_CLASS_COLUMN = "monitor_class";
    public static final String POLLING_INTERVAL_COLUMN = "polling_interval";
    public static final String SLEEP_TIME_COLUMN = "sleep_time";
    public static final String MAX_LOOPS_COLUMN = "max_loops";
    public static final String MAX_RUNNING_TIME_COLUMN = "max_running_time";

    public static final Duration DEFAULT_POLLING_INTERVAL = Duration.ofSeconds(60);
    /**
     * A zero duration marks a monitor whose running time is not limited; getMaxRunningTime returns
     * it when the column is blank.
     */
    public static final Duration INFINITE_RUNNING_TIME = Duration.ZERO;

    @DatabaseField(columnName = MONITOR_CLASS_COLUMN, uniqueIndex = true, canBeNull = false)
    private String monitorClass;

    @DatabaseField(columnName = POLLING_INTERVAL_COLUMN)
    private String pollingInterval;

    @DatabaseField(columnName = SLEEP_TIME_COLUMN)
    private String sleepTime;

    @DatabaseField(columnName = MAX_LOOPS_COLUMN)
    private int maxLoops;

    @DatabaseField(columnName = MAX_RUNNING_TIME_COLUMN)
    private String maxRunningTime;

    public MonitorConfigurationEntity() {
    }

    public String getMonitorClass() {
        return monitorClass;
    }

    public void setMonitorClass(String monitorClass) {
        this.monitorClass = monitorClass;
    }

    public Duration getPollingInterval() {
        return StringUtils.isBlank(pollingInterval) ? DEFAULT_POLLING_INTERVAL : Duration.parse(pollingInterval);
    }

    public void setPollingInterval(String pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    /**
     * A blank sleep time follows the polling interval: a stored interval of PT2M gives 30 seconds,
     * and with no interval stored it gives 60 / 4 = 15 seconds.
     */
    public Duration getSleepTime() {
        return StringUtils.isBlank(sleepTime) ? getPollingInterval().dividedBy(4) : Duration.parse(sleepTime);
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getMaxLoops() {
        return maxLoops;
    }

    public void setMaxLoops(int maxLoops) {
        this.maxLoops = maxLoops;
    }

    public Duration getMaxRunningTime() {
        return StringUtils.isBlank(maxRunningTime) ? INFINITE_RUNNING_TIME : Duration.parse(maxRunningTime);
    }

    public void setMaxRunningTime(String maxRunningTime) {
        this.maxRunningTime = maxRunningTime;
    }
}
