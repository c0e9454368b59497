package com.dorsadex.odf2.service.multidoc;

import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskData;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskDocument;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskMeta;
import com.dorsadex.odf2.transaction.CurrentTransaction;

import java.util.List;
import java.util.Optional;

import static com.dorsadex.odf2.service.multidoc.MultidocTaskConstant.MANUAL_TASK_TITLE_PARAM_NAME;
import static com.dorsadex.odf2.service.multidoc.MultidocTaskConstant.SYS_TRANSACTION_JSON_PARAM_NAME;
import static com.dorsadex.odf2.service.multidoc.MultidocTaskConstant.TASK_CONFIG_PARAM_NAME;

/**
 * Provides API to send multiple documents to multidocument manual task
 */
public class MultidocTaskInputProvider {
    private final CurrentTransaction currentTransaction;
    private final MultidocTaskJsonObjectMapper objectMapper;
    private final MultidocTaskData.ManualTaskDataBuilder dataBuilder;
    /**
     * Both overrides stay empty unless set. Empty ones add no column, so the application task's
     * own configuration and title apply.
     */
    private Optional<String> multidocTaskConfiguration = Optional.empty();
    private Optional<String> manualTaskTitle = Optional.empty();

    /**
     * Package-private so providers come from MultidocTaskDataService with the shared mapper and
     * the current transaction.
     */
    MultidocTaskInputProvider(CurrentTransaction currentTransaction, MultidocTaskJsonObjectMapper objectMapper) {
        this.currentTransaction = currentTransaction;
        this.objectMapper = objectMapper;
        this.dataBuilder = MultidocTaskData.builder();
    }

    /**
     * Set list of documents which will be shown to operator in the manual task app
     *
     * @param documents the list of documents which will be processed by operator
     * @return input provider with documents
     */
    public MultidocTaskInputProvider withDocuments(List<MultidocTaskDocument> documents) {
        // Appends to documents already added rather than replacing them.
        dataBuilder.withDocuments(documents);
        return this;
    }

    /**
     * Set one document which will be shown to operator in the manual task app
     *
     * @param document the document which will be processed by operator
     * @return input provider with document
     */
    public MultidocTaskInputProvider withDocument(MultidocTaskDocument document) {
        dataBuilder.withDocument(document);
        return this;
    }

    /**
     * Sets task meta
     *
     * @param meta to send
     * @return input provider with meta
     */
    public MultidocTaskInputProvider withMeta(MultidocTaskMeta meta) {
        dataBuilder.withTaskMetadata(meta);
        return this;
    }

    /**
     * Sets custom full task configuration instead of use the configuration from application task.
     * <p>
     * Expected the content of this config in the format of xml configuration.
     *
     * @param taskConfiguration string that represent xml of task config.
     * @return input provider with task configuration
     */
    public MultidocTaskInputProvider withCustomMultiDocumentTaskConfiguration(String taskConfiguration) {
        // Optional.of throws NullPointerException on null, so a null configuration fails here
        // rather than when output is written.
        this.multidocTaskConfiguration = Optional.of(taskConfiguration);
        return this;
    }

    /**
     * Sets custom manual task title instead of use the title from application task.
     *
     * @param title string that represent manual task title
     * @return input provider with task title
     */
    public MultidocTaskInputProvider withManualTaskTitle(String title) {
        // As with the configuration, a null title throws here.
        this.manualTaskTitle = Optional.of(title);
        return this;
    }

    /**
     * Puts data to output
     *
     * @param result of transaction to store data to
     */
    public void putToTaskOutput(SingleResult result) {
        // The transaction JSON column is always written; the configuration and title columns
        // follow only when they were set.
        result.withColumn(SYS_TRANSACTION_JSON_PARAM_NAME, getMultiDocumentManualTaskData());
        multidocTaskConfiguration.ifPresent(config -> result.withColumn(TASK_CONFIG_PARAM_NAME, config));
        manualTaskTitle.ifPresent(title -> result.withColumn(MANUAL_TASK_TITLE_PARAM_NAME, title));
    }

    private String getMultiDocumentManualTaskData() {
        // The id is taken when output is written, not when the provider was made. The builder is
        // kept, so a second call serializes every document added so far.
        String transactionUuid = currentTransaction.getRequiredId().toString();
        MultidocTaskData taskInput = dataBuilder.withId(transactionUuid).build();
        return objectMapper.writeValueAsString(taskInput);
    }


}
