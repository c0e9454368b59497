/*
 * Runs a MultiTransactionalTask and collects its returned results into a MultipleResults output.
 */
package com.dorsadex.odf2.transaction.task.transactional;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.MultipleResults;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;

import javax.inject.Inject;

public class MultiTransactionalTaskRunner extends BaseTransactionalTaskRunner<MultiTransactionalTask> {

    @Inject
    public MultiTransactionalTaskRunner(TaskInput taskInput,
                                        CurrentTransaction currentTransaction,
                                        SkipBotTaskExecutionService skipBotTaskExecutionService) {
        super(taskInput, currentTransaction, skipBotTaskExecutionService);
    }

    @Override
    public TaskRunnerOutput run(MultiTransactionalTask task) {
        MultipleResults results = task.run(currentTransaction)
                .stream()
                .collect(MultipleResults.toMultipleResults());
        // Called after the results are collected, so it comes after every change the task made to
        // the current transaction, such as a split status. It runs even when the task returns no
        // results.
        currentTransaction.updateIfLoaded();
        return results;
    }
}
