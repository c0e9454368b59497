/*
 * Monitor task contract for reassigning the error status of selected transactions, run by
 * TransactionErrorStatusMonitorTaskRunner.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.Set;

public interface TransactionErrorStatusMonitorTask extends MonitorTask {
    @Override
    default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
        return TransactionErrorStatusMonitorTaskRunner.class;
    }

    /**
     * The runner selects transactions whose error status equals this value and whose status is in
     * getStatusesToMonitor; an empty set selects none.
     */
    String getErrorStatusToMonitor();
    Set<String> getStatusesToMonitor();
    String getErrorStatusToSet();

    default void doWithTransaction(Transaction transaction) {}

    @Override
    default MonitorConcurrencyStrategy concurrencyStrategy() {
        // Overrides the default of ignoring concurrency, so an older running monitor of the same
        // configuration is not ignored.
        return MonitorConcurrencyStrategy.SHOULD_FAIL_WHEN_OLDER_IS_RUNNING;
    }
}
