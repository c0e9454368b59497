/*
 * Marks a task as needing a current transaction and limits its runner to subclasses of
 * AbstractTransactionConsumingTaskRunner. The default hooks do three things: errors are not
 * processed, the skip decision is left to the skip service, and nothing extra happens for a
 * skipped task's result.
 */
package com.dorsadex.odf2.transaction.task;

import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.transaction.TransactionModule;

import java.util.Optional;

@Requires(TransactionModule.class)
public interface TransactionConsumingTask extends OdfTask {
  @Override
  Class<? extends AbstractTransactionConsumingTaskRunner<?>> getRunnerClass();

  /**
   * Returning true lets the runner run the task even when the current transaction has an error
   * status.
   */
  default boolean shouldProcessErrors() {
    return false;
  }

  /**
   * Decides whether the bot task should be skipped.
   * If nothing is returned we fallback to the logic of the
   * {@link com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService}.
   * By default logic of SkipBotTaskExecutionService is executed, though user can override this method to decide on their own.
   *
   * @return whether the bot task should be skipped, or nothing if default logic of SkipBotTaskExecutionService should be applied
   */
  default Optional<Boolean> shouldSkipExecutionByBotTaskName() {
    return Optional.empty();
  }

  /**
   * The runner calls this instead of insteadOfRunning when the skip-until decision stopped the
   * task.
   */
  default void processSkippedBotTaskResult(SingleResult result) {
  }
}
