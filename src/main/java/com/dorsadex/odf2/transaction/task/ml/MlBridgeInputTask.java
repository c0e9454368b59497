package com.dorsadex.odf2.transaction.task.ml;

import com.dorsadex.odf2.transaction.task.TransactionProcessingTask;

/**
 * This task's runner writes the document text, model id and failure flag as result columns.
 */
public interface MlBridgeInputTask extends TransactionProcessingTask {

    @Override
    default Class<? extends MlBridgeInputRunner> getRunnerClass() {
        return MlBridgeInputRunner.class;
    }

    /**
     * A link  that provides access to a document's text (e.g. NLP, Image, or Audio)
     */
    String getDocumentLink();

    /**
     * Turns a link into document text; AbstractMlBridgeInputTask fetches http(s) links and returns
     * any other value as is.
     */
    String getDocumentContentByLink(String textLink);

    /**
     * WF ML Model ID. Should be an ID of the responsive ML model.
     */
    String getModelId();

    /**
     * By default, calling transaction is stopped on ML Model error.
     * Returns <tt>false</tt> if calling transaction should be stopped on ML Model error; overrides this method to return <tt>true</tt>
     * if calling transaction should not be stopped on ML model error, but continue execution.
     */
    default boolean goForwardOnFailure() {
        return false;
    }
}
