/*
 * Contract for a task that decides how a transaction's recorded errors are handled, and its runner
 * is always ErrorHandlingTaskRunner. Automatic handling does nothing by default, and
 * updateTransactionStatus supplies the status recorded after automatic handling succeeds.
 */
package com.dorsadex.odf2.core.task.errorhandling;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.ErrorEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

public interface ErrorHandlingTask extends OdfSingleResultTask {

    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        return ErrorHandlingTaskRunner.class;
    }

    boolean isNeedManualErrorHandling(ErrorEntity error);

    default void automationHandling(Transaction transaction) throws OdfException {
    }

    TransactionStatus updateTransactionStatus();
}
