/*
 * Decides whether a transactional task runs and handles the case when it does not. shouldRun
 * combines the transaction's presence and error status, the base runner check, the task's own
 * condition and a skip decision. It stores that skip decision in a field. insteadOfRunning reads
 * the field to pick which task hook handles the result, so shouldRun must be called first on the
 * same runner.
 */
package com.dorsadex.odf2.transaction.task.transactional;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;

import javax.inject.Inject;

public class BaseTransactionalTaskRunner<T extends BaseTransactionalTask> implements OdfTaskRunner<T> {

    protected final TaskInput taskInput;
    protected final CurrentTransaction currentTransaction;
    protected final SkipBotTaskExecutionService skipBotTaskExecutionService;

    /**
     * Set on every shouldRun call before the short-circuited checks, so it reflects the last task
     * checked.
     */
    private boolean shouldSkipExecution = false;

    @Inject
    public BaseTransactionalTaskRunner(TaskInput taskInput,
                                       CurrentTransaction currentTransaction,
                                       SkipBotTaskExecutionService skipBotTaskExecutionService) {
        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.skipBotTaskExecutionService = skipBotTaskExecutionService;
    }

    @Override
    public TaskRunnerOutput run(T t) {
        return taskInput.asResult();
    }

    protected boolean shouldProcessErrors(T t) {
        return t.shouldProcessErrors();
    }

    @Override
    public boolean shouldRun(T t) {
        shouldSkipExecution = shouldSkipExecutionByBotTaskName(t);
        // An error status blocks the task only when the task does not process errors.
        return currentTransaction.isPresent()
                && (currentTransaction.hasNoErrorStatus() || shouldProcessErrors(t))
                && OdfTaskRunner.super.shouldRun(t)
                && t.shouldRun(currentTransaction)
                && !shouldSkipExecution;
    }

    private boolean shouldSkipExecutionByBotTaskName(T t) {
        // The service is asked on every call, even when the task's own answer wins. For example, a
        // task returning Optional.of(false) runs even if the service says to skip.
        final boolean skipServiceDecision = skipBotTaskExecutionService.shouldSkipExecution(t);
        return t.shouldSkipExecutionByBotTaskName().orElse(skipServiceDecision);
    }

    @Override
    public void insteadOfRunning(T task, SingleResult singleResult) {
        // The loaded transaction, if any, is applied to the result before either hook runs.
        currentTransaction.getLoaded().ifPresent(t -> TransactionResult.applyTransaction(t, singleResult));
        if (shouldSkipExecution) {
            task.processSkippedBotTaskResult(singleResult);
        } else {
            task.insteadOfRunning(singleResult);
        }
    }
}
