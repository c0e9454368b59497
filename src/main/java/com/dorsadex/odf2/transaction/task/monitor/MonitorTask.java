package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.transaction.TransactionModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runners of these tasks depend on the wiring from MonitorModule and TransactionModule.
 */
@Requires({MonitorModule.class, TransactionModule.class})
public interface MonitorTask extends OdfTask {
    /**
     * An ID that identifies a monitor, so tasks that use the same monitorId share their entries
     * in the monitor table.
     */
    default String getMonitorId() {
        // By default the id is the simple class name, so task classes with the same simple name in
        // different packages share monitor rows.
        return this.getClass().getSimpleName();
    }

    /**
     * @return whether the task input should be propagated.
     */
    default boolean propagateTaskInput() {
        return true;
    }

    /**
     * Extra columns of the monitor, by default {@link SysRecordOrderColumn}.
     */
    default List<MonitorColumn> extraColumns() {
        // Returns a new mutable list on each call, so an overriding task can take the default list
        // and add columns to it.
        List<MonitorColumn> columns = new ArrayList<>(1);
        columns.add(new SysRecordOrderColumn());
        return columns;
    }

    /**
     * The task is able to tell how concurrent monitors of the same monitor configuration are treated.
     */
    default MonitorConcurrencyStrategy concurrencyStrategy() {
        return MonitorConcurrencyStrategy.IGNORE_CONCURRENCY;
    }

    /**
     * Basing on {@link #concurrencyStrategy()} the task needs a callback to handle concurrent monitors (if it
     * is not going to simply ignore them).
     */
    default void handleConcurrency(Collection<Monitor> concurrentMonitors) {

    }

    /**
     * Sets the current running {@link Monitor} session into the task to let the task collect more details about it.
     */
    default void setMonitor(Monitor taskMonitor) {

    }
}
