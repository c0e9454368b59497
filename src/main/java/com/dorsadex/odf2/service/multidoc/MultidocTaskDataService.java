/*
 * Hands out both sides of a multidoc manual task exchange: a provider that writes task data for
 * the current transaction, and a parser that reads processed data back from the task input.
 */
package com.dorsadex.odf2.service.multidoc;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskData;
import com.dorsadex.odf2.transaction.CurrentTransaction;

/**
 * Provides method to prepare multidocument manual task configuration and get processed back task data.
 */
public class MultidocTaskDataService {

    private final CurrentTransaction currentTransaction;
    private final MultidocTaskJsonObjectMapper objectMapper;
    private final TaskInput taskInput;

    public MultidocTaskDataService(CurrentTransaction currentTransaction, MultidocTaskJsonObjectMapper objectMapper, TaskInput taskInput) {
        this.currentTransaction = currentTransaction;
        this.objectMapper = objectMapper;
        this.taskInput = taskInput;
    }

    /**
     * Each call returns a new provider with its own empty data builder, so documents added through
     * one provider never carry over to the next.
     */
    public MultidocTaskInputProvider prepareMultidocTaskData() {
        return new MultidocTaskInputProvider(currentTransaction, objectMapper);
    }

    /**
     * Creates a fresh parser per call, so the variable is read and parsed again each time.
     */
    public MultidocTaskData getProcessedData() {
        return new MultidocTaskOutputParser(objectMapper, taskInput)
                .extractTaskData();
    }
}
