/*
 * Runner for tasks that change the current transaction. It creates a TransactionResult and lets
 * the subclass fill it through run(task, result). It then saves the transaction and copies its
 * saved state into the result, and the result later reaches the task's afterRunning hook.
 */
package com.dorsadex.odf2.transaction.task;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;

/**
 * Rutime do not create instances of this class.
 * You should use its subclasses defined in your extension instead.
 */
public abstract class AbstractTransactionProcessingTaskRunner<T extends TransactionProcessingTask>
    extends AbstractTransactionConsumingTaskRunner<T> {

  protected AbstractTransactionProcessingTaskRunner(TaskInput taskInput,
                                                    CurrentTransaction currentTransaction,
                                                    SkipBotTaskExecutionService skipBotTaskExecutionService) {
    super(taskInput, currentTransaction, skipBotTaskExecutionService);
  }

  @Override
  public final TransactionResult runWithTransaction(T task) {
    TransactionResult result = new TransactionResult(taskInput);
    run(task, result);
    // we need to operate on loaded version
    currentTransaction.get();
    // The get() above makes the transaction loaded, so changes made in run are saved here and then
    // copied into the result by getLoaded.
    currentTransaction.updateIfLoaded();
    currentTransaction.getLoaded().ifPresent(result::applyTransaction);
    return result;
  }

  protected abstract void run(T task, TransactionResult result);

  @Override
  public void afterRunning(T task, TaskRunnerOutput result) {
    super.afterRunning(task, result);
    // Only a TransactionResult is passed to the task's hook; other output types skip it.
    if (result instanceof TransactionResult) {
      task.afterRunning((TransactionResult) result);
    }
  }
}
