/*
 * Bot task that closes error handling by giving each transaction in ERROR_IN_PROGRESS its final
 * status. The status is read from the NEW_TRANSACTION_STATUS task variable, which is the column
 * name ErrorHandlingTaskRunner writes its chosen status under.
 */
package com.dorsadex.odf2.core.task.errorhandling;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.transactional.TransactionProcessorTask;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskVariable;

import javax.inject.Inject;

@BotTask
public class FinalizeErrorHandlingTask implements TransactionProcessorTask {
    private final TaskInput taskInput;

    @Inject
    public FinalizeErrorHandlingTask(TaskInput taskInput) {
        this.taskInput = taskInput;
    }

    @Override
    public boolean shouldProcessTransaction(CurrentTransaction currentTransaction) {
        return TransactionStatus.ERROR_IN_PROGRESS.appliesTo(currentTransaction);
    }

    @Override
    public void doWithTransaction(Transaction transaction) {
        // When the input lacks that variable, the transaction is set to ABORTED.
        String newTransactionStatus = taskInput.getVariable(TaskVariable.NEW_TRANSACTION_STATUS).orElse(TransactionStatus.ABORTED.name());
        transaction.setStatus(newTransactionStatus);
    }
}
