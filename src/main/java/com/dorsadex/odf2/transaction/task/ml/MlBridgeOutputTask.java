/*
 * Contract for tasks that consume an ML model outcome; MlBridgeOutputRunner is their runner and
 * calls one of the two callbacks on each run.
 */
package com.dorsadex.odf2.transaction.task.ml;

import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.task.AbstractTransactionProcessingTaskRunner;
import com.dorsadex.odf2.transaction.task.TransactionProcessingTask;

public interface MlBridgeOutputTask extends TransactionProcessingTask {

    @Override
    default Class<? extends AbstractTransactionProcessingTaskRunner<?>> getRunnerClass() {
        return MlBridgeOutputRunner.class;
    }

    /**
     * modelResult, processTime and correlationId are "" when the variable is absent.
     */
    void processModelResult(TransactionResult result, String modelResult, String processTime, String correlationId);

    /**
     * MlBridgeOutputRunner calls this only when model_error is non-empty.
     */
    void processModelError(TransactionResult result, String modelError, String processTime, String correlationId);
}
