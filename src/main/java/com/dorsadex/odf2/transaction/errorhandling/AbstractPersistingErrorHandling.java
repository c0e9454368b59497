/*
 * Turns an exception raised inside a task into an error state stored on the current transaction,
 * and falls back to fail-fast handling when no transaction is present. exceptionOutput logs the
 * error and sets the subclass's error status on the transaction in memory. It then calls the
 * subclass hook with the root transaction, writes the status through the repository and deletes
 * join records. Subclasses supply the status and the hook, and may override whether siblings are
 * affected and what result is returned.
 */
package com.dorsadex.odf2.transaction.errorhandling;

import com.dorsadex.odf2.core.errorhandling.ErrorHandlingLogic;
import com.dorsadex.odf2.core.errorhandling.FailFastErrorHandling;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.JoinRepository;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

public abstract class AbstractPersistingErrorHandling implements ErrorHandlingLogic {

    protected final TaskInput taskInput;
    protected final CurrentTransaction currentTransaction;
    protected final TransactionRepository transactionRepository;
    protected final JoinRepository joinRepository;
    protected final FailFastErrorHandling failFastErrorHandling;
    protected final Logger logger;

    protected AbstractPersistingErrorHandling(
            TaskInput taskInput,
            CurrentTransaction currentTransaction,
            TransactionRepository transactionRepository,
            JoinRepository joinRepository,
            FailFastErrorHandling failFastErrorHandling,
            Logger logger
    ) {
        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.transactionRepository = transactionRepository;
        this.joinRepository = joinRepository;
        this.failFastErrorHandling = failFastErrorHandling;
        this.logger = logger;
    }

    @Override
    public OdfOutput handleException(Exception e, OdfTask odfTask) {
        // Without a current transaction there is nothing to store the error against, so fail-fast
        // handling takes over.
        if (currentTransaction.isPresent()) {
            Transaction transaction = currentTransaction.get();
            return exceptionOutput(transaction, e, odfTask);
        } else {
            return failFastErrorHandling.handleException(e, odfTask);
        }
    }

    protected TransactionResult exceptionOutput(Transaction transaction, Exception e, OdfTask odfTask) {
        logger.warn("Error was raised inside ODF task '{}': {}", odfTask.getClass().getName(), e.getMessage(), e);

        String errorStatus = getTransactionErrorStatus();

        // Set in memory before the hook and result are built, so both already see the new status.
        transaction.setErrorStatus(errorStatus);

        // Looked up even when siblings are not updated, because the hook and createResult both
        // receive it.
        Transaction rootTransaction = transactionRepository.getRootTransaction(transaction);
        handleExceptionInTransaction(e, transaction, rootTransaction);

        if (shouldSetHasErrorStatusForSiblingTransactions(transaction, e, odfTask)) {
            // A child transaction spreads the status to every transaction the repository finds in
            // its root's tree, so a failing child also marks its siblings and root. A transaction
            // without a parent marks only itself.
            List<Transaction> relatedTransactions = transaction.getParentTransaction().isPresent()
                    ? transactionRepository.findTransactionsTree(rootTransaction)
                    : Collections.singletonList(transaction);

            transactionRepository.updateErrorStatus(relatedTransactions, errorStatus);
            // Join records of the same transactions are deleted, matching the set whose status was
            // just updated.
            joinRepository.deleteAllByTransactions(relatedTransactions);
        } else {
            transactionRepository.updateErrorStatus(transaction, errorStatus);
            joinRepository.deleteAllByTransaction(transaction);
        }

        return createResult(e, transaction, rootTransaction);
    }

    /**
     * Defaults to true, so every error spreads to the whole tree unless a subclass narrows it to
     * the failing transaction.
     */
    protected boolean shouldSetHasErrorStatusForSiblingTransactions(Transaction transaction, Exception e, OdfTask odfTask) {
        return true;
    }

    protected abstract String getTransactionErrorStatus();

    protected abstract void handleExceptionInTransaction(Exception e, Transaction transaction, Transaction rootTransaction);

    /**
     * The default result carries the transaction's columns, including the error status set above.
     */
    protected TransactionResult createResult(Exception e, Transaction transaction, Transaction rootTransaction) {
        return new TransactionResult(this.taskInput, transaction);
    }

}
