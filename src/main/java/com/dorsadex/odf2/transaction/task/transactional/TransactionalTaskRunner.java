/*
 * Runs a TransactionalTask with a fresh result for the task input and lets the task fill it. It
 * then updates the current transaction and copies the loaded transaction into the result.
 */
package com.dorsadex.odf2.transaction.task.transactional;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;

import javax.inject.Inject;

public class TransactionalTaskRunner extends BaseTransactionalTaskRunner<TransactionalTask> {

    @Inject
    public TransactionalTaskRunner(TaskInput taskInput,
                                   CurrentTransaction currentTransaction,
                                   SkipBotTaskExecutionService skipBotTaskExecutionService) {
        super(taskInput, currentTransaction, skipBotTaskExecutionService);
    }

    @Override
    public TaskRunnerOutput run(TransactionalTask task) {
        TransactionResult result = new TransactionResult(taskInput);
        task.run(currentTransaction, result);
        currentTransaction.get();
        currentTransaction.updateIfLoaded();
        // Applying after updateIfLoaded makes the result show the transaction after the task's
        // changes. With no loaded transaction, the result stays as the task left it.
        currentTransaction.getLoaded().ifPresent(result::applyTransaction);
        return result;
    }
}
