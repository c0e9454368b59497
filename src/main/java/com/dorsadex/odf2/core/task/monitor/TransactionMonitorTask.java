/*
 * Monitor task that finds transactions in one status and moves each one to another status, with an
 * optional hook per transaction; it runs through TransactionMonitorTaskRunner.
 */
package com.dorsadex.odf2.core.task.monitor;

import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.OdfTaskRunner;

public interface TransactionMonitorTask extends MonitorTask {

    @Override
    default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
        return TransactionMonitorTaskRunner.class;
    }

    TransactionStatus getStatusToMonitor();

    TransactionStatus getStatusToSet();

    /**
     * Does nothing by default; it is called after the new status has been set.
     */
    default void doWithTransaction(Transaction transaction) {
    }

}
