/*
 * Handles the return leg of the ML bridge. It drops the temporary input columns from the result,
 * then reads the model outcome and the system process-time and correlation variables from the task
 * input. Exactly one of the task's two callbacks receives them.
 */
package com.dorsadex.odf2.transaction.task.ml;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;
import com.dorsadex.odf2.transaction.task.AbstractTransactionProcessingTaskRunner;

import javax.inject.Inject;

public class MlBridgeOutputRunner extends AbstractTransactionProcessingTaskRunner<MlBridgeOutputTask> {

    @Inject
    public MlBridgeOutputRunner(TaskInput taskInput, CurrentTransaction currentTransaction, SkipBotTaskExecutionService skipBotTaskExecutionService) {
        super(taskInput, currentTransaction, skipBotTaskExecutionService);
    }

    @Override
    protected void run(MlBridgeOutputTask task, TransactionResult result) {
        runParametrized(task, result);
    }

    private void runParametrized(MlBridgeOutputTask task, TransactionResult result) {
        // Done before either callback runs, so callbacks see a result without document, model_id
        // or go_forward_on_failure; any column a callback then sets under those names stays.
        MlBridgeInputRunner.TEMPORARY_VARIABLES.forEach(result::withoutColumn);  // remove all ML-Related variables

        // Missing variables become "", so an absent model_error counts as no error.
        String modelError = taskInput.getVariable("model_error").orElse("");
        String modelResult = taskInput.getVariable("model_result").orElse("");
        String processTime = taskInput.getVariable("_sys_automl_process_time").orElse("");
        String correlationId = taskInput.getVariable("_sys_automl_correlation_id").orElse("");

        // A non-empty model_error wins even when model_result is also present: model_error
        // "timeout" with model_result "x" calls only processModelError.
        if (!modelError.isEmpty()) {
            task.processModelError(result, modelError, processTime, correlationId);
        } else {
            task.processModelResult(result, modelResult, processTime, correlationId);
        }
    }
}
