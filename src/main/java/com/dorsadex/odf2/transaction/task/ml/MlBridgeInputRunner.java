/*
 * Copies an MlBridgeInputTask's resolved document text, model id and failure flag into result
 * columns, using the names listed in TEMPORARY_VARIABLES. MlBridgeOutputRunner later removes
 * exactly those columns, so the two lists of names must stay in step.
 */
package com.dorsadex.odf2.transaction.task.ml;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;
import com.dorsadex.odf2.transaction.task.AbstractTransactionProcessingTaskRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class MlBridgeInputRunner extends AbstractTransactionProcessingTaskRunner<MlBridgeInputTask> {

    /**
     * Shared with MlBridgeOutputRunner, which strips these columns; the list is unmodifiable, so
     * changing it at run time throws.
     */
    public static final List<String> TEMPORARY_VARIABLES = Collections.unmodifiableList(
            Arrays.asList("document", "model_id", "go_forward_on_failure"));

    @Inject
    public MlBridgeInputRunner(TaskInput taskInput, CurrentTransaction currentTransaction, SkipBotTaskExecutionService skipBotTaskExecutionService) {
        super(taskInput, currentTransaction, skipBotTaskExecutionService);
    }

    @Override
    protected void run(MlBridgeInputTask task, TransactionResult result) {
        // Resolved first: if fetching the link throws, none of the three columns is set.
        result.setColumn("document", task.getDocumentContentByLink(task.getDocumentLink()));
        result.setColumn("model_id", task.getModelId());
        // The boolean is stored as the text "true" or "false".
        result.setColumn("go_forward_on_failure", String.valueOf(task.goForwardOnFailure()));
    }
}
