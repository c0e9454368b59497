/*
 * Monitor task contract that moves transactions from one status to another, run by
 * TransactionStatusMonitorTaskRunner.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.transaction.model.Transaction;

public interface TransactionStatusMonitorTask extends MonitorTask {
    @Override
    default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
        return TransactionStatusMonitorTaskRunner.class;
    }

    /**
     * Every transaction currently in this status is selected, with no further filter.
     */
    String getStatusToMonitor();

    String getStatusToSet();

    default void doWithTransaction(Transaction transaction) {}
}
