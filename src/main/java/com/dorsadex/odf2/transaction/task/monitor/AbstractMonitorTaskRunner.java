/*
 * Runs one pass of a polling monitor task. It loads this run's monitor and every active monitor of
 * the same configuration, drops the stale ones, and asks the task's strategy for a concurrency
 * action. A stopped or expired monitor yields a single terminal record. Otherwise the pass emits a
 * loop record and, once the polling interval has passed, advances the loop and adds one row per
 * transaction from queryTransactions. When it is too early to poll, or a conflict remains,
 * Monitor.retry throws RetryRequiredException, so the pass ends with that exception instead of
 * rows. Subclasses supply the query and may override identity and row building.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.ConcurrentMonitorIsRunningException;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.MultipleResults;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

public abstract class AbstractMonitorTaskRunner<T extends MonitorTask> implements OdfTaskRunner<T> {

    /**
     * "true" on the loop record, "false" on transaction rows and the terminal record.
     */
    public static final String MONITOR_REPEAT_VARIABLE = "_sys_repeat";
    /**
     * Set only on the terminal record.
     */
    public static final String MONITOR_EMPTY_VARIABLE = "_sys_empty";
    private final MonitorFactory monitorFactory;
    private final TaskInput taskInput;
    private final StaleMonitorsDetector staleMonitorsDetector;

    public AbstractMonitorTaskRunner(MonitorFactory monitorFactory, TaskInput taskInput, StaleMonitorsDetector staleMonitorsDetector) {
        this.monitorFactory = monitorFactory;
        this.taskInput = taskInput;
        this.staleMonitorsDetector = staleMonitorsDetector;
    }

    /**
     * Called separately by run and by the conflict recheck, so an override should give equivalent
     * identities on each call.
     */
    public MonitorIdentity getMonitorIdentity(T task) {
        return new MonitorPerTask();
    }

    @Override
    public final TaskRunnerOutput run(T task) {
        // The factory finds or creates the state, so the first pass for an identity creates it
        // here.
        Monitor taskMonitor = monitorFactory.getMonitor(task, getMonitorIdentity(task));
        // The STOP_OTHER branch filters out this run's own id, so this list may contain this run's
        // monitor.
        Collection<Monitor> allActiveOfTheType = monitorFactory.getAllActiveMonitorsOfTheType(task, getMonitorIdentity(task));
        // removeAll matches by equals, which Monitor does not override, so only the very instances
        // returned by the detector leave the list and stop counting toward a conflict.
        allActiveOfTheType.removeAll(staleMonitorsDetector.stopStaleMonitors(allActiveOfTheType));
        MonitorConcurrencyAction concurrencyAction = defineConcurrencyAction(task, taskMonitor, allActiveOfTheType);

        // Set before any early return, so the task holds its monitor even on a terminal pass.
        task.setMonitor(taskMonitor);
        // An already stopped monitor returns the terminal record without writing its state again.
        if (taskMonitor.isStopped()) {
            return terminalRecord();
        }
        // With maxLoops 10 and 10 completed loops, stop saves the flag, and the next pass takes
        // the isStopped branch.
        if (taskMonitor.shouldStop() || concurrencyAction == MonitorConcurrencyAction.STOP) {
            taskMonitor.stop();
            return terminalRecord();
        }
        // The other monitors' stopped flags are saved, and this pass goes on to poll as usual.
        if (concurrencyAction == MonitorConcurrencyAction.STOP_OTHER) {
            allActiveOfTheType
                    .stream()
                    .filter(m -> !m.getMonitorId().equals(taskMonitor.getMonitorId()))
                    .forEach(Monitor::stop);
        } else if (concurrencyAction == MonitorConcurrencyAction.FAIL) {
            // Stopped before throwing, so a rerun of this monitor finds it stopped and returns the
            // terminal record.
            taskMonitor.stop();
            throw new ConcurrentMonitorIsRunningException(taskMonitor.getMonitorId(),
                    allActiveOfTheType.stream().map(Monitor::getMonitorId).collect(Collectors.toList()));
        } else if (concurrencyAction == MonitorConcurrencyAction.USER_HANDLER) {
            // The task decides what to do, then the pass polls as usual; NONE falls through to
            // polling as well.
            task.handleConcurrency(allActiveOfTheType);
        }
        return processMonitorPoll(task, taskMonitor);
    }

    private MultipleResults processMonitorPoll(T task, Monitor taskMonitor) {
        MultipleResults results = new MultipleResults();
        // The loop record is always the first row of a polling pass.
        results.addRow(loopRecord(task));
        if (taskMonitor.shouldPoll()) {
            // Queries the factory again, so monitors stopped by STOP_OTHER no longer count; if
            // more than one is still active, retry throws before nextLoop, and nothing is queried.
            if (isConcurrencyConflictStillExist(task)) {
                taskMonitor.retry();
            }
            // The saved loop state advances before queryTransactions runs, so a failing query
            // leaves it advanced.
            taskMonitor.nextLoop();
            queryTransactions(task).stream()
                    .map((transaction) -> createTransactionResult(transaction, task))
                    .forEach(results::addRow);
        } else {
            // Too early to poll: the throw discards the built results, the loop record included.
            taskMonitor.retry();
        }
        return results;
    }

    private boolean isConcurrencyConflictStillExist(T task) {
        return monitorFactory.getAllActiveMonitorsOfTheType(task, getMonitorIdentity(task)).size() > 1;
    }

    protected MonitorConcurrencyAction defineConcurrencyAction(T task, Monitor monitor, Collection<Monitor> allActiveOfTheType) {
        // Zero or one active monitor means no conflict; with more than one the list is non-empty,
        // so get() always finds a value.
        if (allActiveOfTheType.size() > 1) {
            Monitor mostRecent = allActiveOfTheType.stream()
                    .max(Comparator.comparing(Monitor::getCreationTime))
                    .get();
            MonitorConcurrencyStrategy concurrencyStrategy = task.concurrencyStrategy();
            return concurrencyStrategy.getAction(monitor, mostRecent);
        }
        return MonitorConcurrencyAction.NONE;
    }

    /**
     * Returns transactions of the same group that meet the task criteria.
     * This method is invoked on each polling loop until the method run is stopped or the user stops the monitor manually.
     *
     * @param task task that exposes Select criteria for the transactions
     * @return list of transactions that meet the criteria.
     */
    protected abstract Collection<Transaction> queryTransactions(T task);

    /**
     * Extra columns are added in the task's order, and then _sys_repeat is set to "false" on each
     * transaction row.
     */
    protected SingleResult createTransactionResult(Transaction transaction, T task) {
        TransactionResult result = new TransactionResult(taskInput, transaction);
        for (MonitorColumn column : task.extraColumns()) {
            result.withColumn(column.name(), column.value());
        }
        return result.withColumn(MONITOR_REPEAT_VARIABLE, Boolean.FALSE.toString());
    }

    protected SingleResult loopRecord(T task) {
        // With propagation on, the loop record carries every task input variable plus the repeat
        // flag; otherwise it carries only the flag.
        if (task.propagateTaskInput()) {
            return OdfOutput.result(taskInput).withColumn(MONITOR_REPEAT_VARIABLE, "true");
        }
        return OdfOutput.result(MONITOR_REPEAT_VARIABLE, "true");
    }

    /**
     * Carries no task input columns, only the repeat and empty flags.
     */
    protected SingleResult terminalRecord() {
        return new SingleResult().withColumn(MONITOR_REPEAT_VARIABLE, "false").withColumn(MONITOR_EMPTY_VARIABLE, "true");
    }

}
