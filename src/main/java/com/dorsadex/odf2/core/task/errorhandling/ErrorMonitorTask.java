/*
 * Bot task that, through the transaction monitor contract, picks up transactions in HAS_ERROR and
 * sets them to ERROR_IN_PROGRESS, the status FinalizeErrorHandlingTask acts on.
 */
package com.dorsadex.odf2.core.task.errorhandling;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.monitor.TransactionMonitorTask;

@BotTask
public class ErrorMonitorTask implements TransactionMonitorTask {

    @Override
    public TransactionStatus getStatusToMonitor() {
        return TransactionStatus.HAS_ERROR;
    }

    @Override
    public TransactionStatus getStatusToSet() {
        return TransactionStatus.ERROR_IN_PROGRESS;
    }
}
