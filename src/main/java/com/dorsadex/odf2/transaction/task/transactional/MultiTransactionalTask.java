/*
 * Contract for tasks that produce any number of transaction results from the current transaction;
 * MultiTransactionalTaskRunner gathers each returned result into one output row.
 */
package com.dorsadex.odf2.transaction.task.transactional;

import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;

import java.util.Collection;

public interface MultiTransactionalTask extends BaseTransactionalTask {

    @Override
    default Class<? extends MultiTransactionalTaskRunner> getRunnerClass() {
        return MultiTransactionalTaskRunner.class;
    }

    Collection<TransactionResult> run(CurrentTransaction currentTransaction);
}
