/*
 * Base runner for tasks that need a current transaction. It allows a run only when a transaction
 * is present, the transaction has no error status or the task processes errors, the framework's
 * own check passes, and the skip-until decision does not stop the task. The actual work is handed
 * to subclasses through runWithTransaction. shouldRun must be called before insteadOfRunning,
 * because it stores the skip decision in a field that insteadOfRunning reads to choose which task
 * callback gets the result.
 */
package com.dorsadex.odf2.transaction.task;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;

/**
 * Rutime do not create instances of this class.
 * You should use its subclasses defined in your extension instead.
 */
public abstract class AbstractTransactionConsumingTaskRunner<T extends TransactionConsumingTask> implements OdfTaskRunner<T> {
  protected final TaskInput taskInput;
  protected final CurrentTransaction currentTransaction;

  protected final SkipBotTaskExecutionService skipBotTaskExecutionService;
  /**
   * Holds the decision from the latest shouldRun call; insteadOfRunning reads it to choose between
   * the skipped-result hook and the normal one.
   */
  private boolean shouldSkipExecution = false;

  protected AbstractTransactionConsumingTaskRunner(TaskInput taskInput,
                                                   CurrentTransaction currentTransaction,
                                                   SkipBotTaskExecutionService skipBotTaskExecutionService) {
    this.taskInput = taskInput;
    this.currentTransaction = currentTransaction;
    this.skipBotTaskExecutionService = skipBotTaskExecutionService;
  }

  protected boolean shouldProcessErrors(T task) {
    return task.shouldProcessErrors();
  }

  @Override
  public boolean shouldRun(T task) {
    // Evaluated first and unconditionally, so the skip service is always consulted, and a matching
    // marker cleared, even when a later condition already stops the run.
    shouldSkipExecution = shouldSkipExecutionByBotTaskName(task);
    return currentTransaction.isPresent()
        && (currentTransaction.hasNoErrorStatus() || shouldProcessErrors(task))
        && OdfTaskRunner.super.shouldRun(task)
        && !shouldSkipExecution;
  }

  private boolean shouldSkipExecutionByBotTaskName(T task) {
    final boolean skipServiceDecision = skipBotTaskExecutionService.shouldSkipExecution(task);
    // The task's own answer wins when present. The service is still called first, so a matched
    // marker is cleared even when the task overrides the decision.
    return task.shouldSkipExecutionByBotTaskName().orElse(skipServiceDecision);
  }

  @Override
  public final TaskRunnerOutput run(T task) {
    return runWithTransaction(task);
  }

  protected abstract TaskRunnerOutput runWithTransaction(T task);

  @Override
  public void insteadOfRunning(T task, SingleResult result) {
    // The loaded transaction, if any, is applied to the result before the task callback sees it.
    currentTransaction.getLoaded()
        .ifPresent(transaction ->
            TransactionResult.applyTransaction(transaction, result));
    if (shouldSkipExecution) {
      task.processSkippedBotTaskResult(result);
    } else {
      task.insteadOfRunning(result);
    }
  }
}
