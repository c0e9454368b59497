/*
 * Runs a polling monitor task as a series of loops. Each run fetches the persisted monitor for the
 * task and returns an empty result if the monitor is already stopped, or stops it if it has hit
 * its loop or time limit. Otherwise the run emits a repeat record. When the polling interval has
 * passed, it also counts a loop and adds one transaction result for each item returned by
 * queryTransactions. Before that interval has passed, it hands control to the monitor's retry.
 */
package com.dorsadex.odf2.core.task.monitor;

import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.task.result.TaskResult;
import com.dorsadex.odf2.core.webharvest.TaskOutput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractMonitorTaskRunner<T extends MonitorTask> implements OdfTaskRunner<T> {
    /**
     * Variable of the "repeat" record that is added to the task output on every run that is not stopped.
     */
    public static final String MONITOR_REPEAT_VARIABLE = "_sys_repeat";

    private final MonitorFactory monitorFactory;
    private final TaskOutput taskOutput;

    public AbstractMonitorTaskRunner(MonitorFactory monitorFactory, TaskOutput taskOutput) {
        this.monitorFactory = monitorFactory;
        this.taskOutput = taskOutput;
    }

    /**
     * Decides how the configuration id and the state id are derived from the task's monitor id;
     * the default uses the monitor id unchanged as the configuration id.
     */
    public MonitorIdentity getMonitorIdentity() {
        return new MonitorPerTask();
    }

    @Override
    public final MultipleResults run(T task) {
        // A new Monitor is built on every run, so each run checks its limits against the time
        // taken at this call.
        Monitor monitor = monitorFactory.getMonitor(task, getMonitorIdentity());
        if (monitor.isStopped()) {
            return TaskResult.empty();
        }
        if (monitor.shouldStop()) {
            monitor.stop();
            return TaskResult.empty();
        }

        List<SingleResult> results = new ArrayList<>();
        // The repeat record comes first and is added before the polling decision is made.
        results.add(loopRecord());

        if (monitor.shouldPoll()) {
            // The loop count and polling time are updated before queryTransactions runs, so they
            // are already recorded if the query later fails.
            monitor.nextLoop();
            queryTransactions(task).stream()
                    .map(transaction -> OdfSingleResultTaskRunner.newTransaction(transaction, taskOutput))
                    .forEach(results::add);
        } else {
            // retry always throws RetryRequiredException, so this run returns nothing and the list
            // built above is dropped.
            monitor.retry();
        }

        return TaskResult.of(results);
    }

    protected abstract Collection<Transaction> queryTransactions(T task);

    protected SingleResult loopRecord() {
        return TaskResult.of(Collections.singletonMap(MONITOR_REPEAT_VARIABLE, "true"));
    }

}
