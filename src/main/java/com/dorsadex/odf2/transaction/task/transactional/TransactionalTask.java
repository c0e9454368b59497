/*
 * Contract for tasks that act on the current transaction and write into one TransactionResult
 * supplied by TransactionalTaskRunner, which returns that result as the output.
 */
package com.dorsadex.odf2.transaction.task.transactional;

import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;

public interface TransactionalTask extends BaseTransactionalTask {

    @Override
    default Class<? extends TransactionalTaskRunner> getRunnerClass() {
        return TransactionalTaskRunner.class;
    }

    void run(CurrentTransaction currentTransaction, TransactionResult transactionResult);
}
