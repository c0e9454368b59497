package com.dorsadex.odf2.core.task.transactional;

import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;

import java.time.Duration;

/**
 * Task for transaction processing without external change of process state.
 */
public interface TransactionProcessorTask extends OdfSingleResultTask {

    /**
     * Must be default method implementation that references {@link TransactionProcessorTaskRunner} class.
     *
     * <p> Ex: <blockquote><pre>
     * default Class{@code <}? extends OdfSingleResultTaskRunner{@code <}?{@code >} getRunnerClass() {
     *     return TransactionProcessorTaskRunner.class;
     * }
     * </pre></blockquote>
     *
     * @return {@link TransactionProcessorTaskRunner} class
     */
    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        // Implementations only need to supply shouldProcessTransaction and doWithTransaction; this
        // runner calls them.
        return TransactionProcessorTaskRunner.class;
    }

    /**
     * Check that given transaction should be processed.
     *
     * @param currentTransaction transaction issued with incoming Web Harvest Machine task
     * @return {@code true} if provided transaction should be processed, {@code false} otherwise
     */
    boolean shouldProcessTransaction(CurrentTransaction currentTransaction);

    /**
     * Process transaction and apply requested operations.
     *
     * @param transaction transaction issued with incoming Web Harvest Machine task
     */
    void doWithTransaction(Transaction transaction);

    /**
     * Cancel execution and submit linked transaction for retry.
     *
     * @param delayBeforeRetry {@link Duration} delay you wish to wait before running operation again
     */
    default void cancelAndRetryAfter(Duration delayBeforeRetry) {
        // This always throws and never returns. TransactionOperation rethrows
        // RetryRequiredException untouched, so a retry request skips error handling and never
        // marks the transaction HAS_ERROR.
        throw new RetryRequiredException(delayBeforeRetry);
    }
}
