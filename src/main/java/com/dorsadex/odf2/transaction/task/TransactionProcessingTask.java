/*
 * Limits the runner to transaction-processing runners and adds a hook that receives the task's
 * TransactionResult after the run; the hook is empty by default.
 */
package com.dorsadex.odf2.transaction.task;

import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.TransactionResult;

@Requires(TransactionModule.class)
public interface TransactionProcessingTask extends TransactionConsumingTask {
  @Override
  Class<? extends AbstractTransactionProcessingTaskRunner<?>> getRunnerClass();

  default void afterRunning(TransactionResult result) {
  }
}
