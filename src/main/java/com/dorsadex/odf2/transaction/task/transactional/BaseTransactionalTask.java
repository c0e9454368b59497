/*
 * Default hooks read by BaseTransactionalTaskRunner. By default a task does not run on a
 * transaction with an error status, leaves the skip decision to the skip service, does nothing
 * when skipped, and adds no run condition of its own.
 */
package com.dorsadex.odf2.transaction.task.transactional;

import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionModule;

import java.util.Optional;

@Requires(TransactionModule.class)
public interface BaseTransactionalTask extends OdfTask {

    default
    boolean shouldProcessErrors() {
        return false;
    }

    default
    Optional<Boolean> shouldSkipExecutionByBotTaskName() {
        // Empty defers to SkipBotTaskExecutionService; a present value overrides it.
        return Optional.empty();
    }

    default
    void processSkippedBotTaskResult(SingleResult result) {
        //do nothing by default
    }

    default
    boolean shouldRun(CurrentTransaction currentTransaction) {
        return true;
    }
}
