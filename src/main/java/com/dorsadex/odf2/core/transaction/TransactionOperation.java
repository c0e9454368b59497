/*
 * Wraps task actions so that their outcome becomes a SingleResult. On success the changed
 * transaction is saved and reported, a RetryRequiredException passes through untouched, and any
 * other exception is recorded as an error when error handling is enabled. The four do methods
 * differ only in where the transaction comes from and whether it is saved after the action. Error
 * recording sets HAS_ERROR, stores an ErrorEntity linked to the transaction and its root, then
 * calls updateTransactionState, which subclasses implement to spread the error state. With error
 * handling disabled, every caught non-retry exception becomes an OdfDeveloperException.
 */
package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.OdfDeveloperException;
import com.dorsadex.odf2.core.orm.model.BusinessException;
import com.dorsadex.odf2.core.orm.model.ErrorEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskOutput;

import javax.inject.Provider;

import org.slf4j.Logger;

public abstract class TransactionOperation {

    private final TransactionRepository transactionRepository;
    private final ErrorRepository errorRepository;
    private final TaskInput taskInput;
    private final TaskOutput taskOutput;
    private final CurrentTransaction currentTransaction;
    private final UseCaseSettings useCaseSettings;
    private final Logger logger;

    public TransactionOperation(TransactionRepository transactionRepository, ErrorRepository errorRepository,
                                TaskInput taskInput, TaskOutput taskOutput, CurrentTransaction currentTransaction,
                                UseCaseSettings useCaseSettings, Logger logger) {
        this.transactionRepository = transactionRepository;
        this.errorRepository = errorRepository;
        this.taskInput = taskInput;
        this.taskOutput = taskOutput;
        this.currentTransaction = currentTransaction;
        this.useCaseSettings = useCaseSettings;
        this.logger = logger;
    }

    public Transaction newTransaction() {
        return transactionRepository.startNewTransaction();
    }

    /**
     * The transaction is loaded before the try, so an OdfException from currentTransaction.get is
     * not turned into an error record. The update runs only if the action returns normally.
     */
    public SingleResult doAndUpdateCurrentTransaction(OperationOnTransaction action) {
        Transaction transaction = currentTransaction.get();
        try {
            action.doWithTransaction(transaction);
            transactionRepository.update(transaction);
            return transactionOutput(transaction);
        } catch (RetryRequiredException e) {
            // This catch must stay ahead of the generic one: RetryRequiredException is a
            // RuntimeException and would otherwise be stored as an error.
            throw e;
        } catch (BusinessException e) {
            return businessExceptionOutput(transaction, e);
        } catch (Exception e) {
            return exceptionOutput(transaction, e);
        }
    }

    public SingleResult doAndUpdateTransaction(Transaction transaction, OperationOnTransaction action) {
        try {
            action.doWithTransaction(transaction);
            transactionRepository.update(transaction);
            return transactionOutput(transaction);
        } catch (RetryRequiredException e) {
            throw e;
        } catch (BusinessException e) {
            return businessExceptionOutput(transaction, e);
        } catch (Exception e) {
            return exceptionOutput(transaction, e);
        }
    }

    /**
     * Nothing is loaded or saved on success; the current transaction is fetched only when an
     * exception has to be recorded.
     */
    public SingleResult doWithCurrentTransaction(OperationInsideTransaction action) {
        try {
            action.doInsideTransaction();
            return unchangedTransactionOutput();
        } catch (RetryRequiredException e) {
            throw e;
        } catch (BusinessException e) {
            return businessExceptionOutput(currentTransaction.get(), e);
        } catch (Exception e) {
            return exceptionOutput(currentTransaction.get(), e);
        }
    }

    /**
     * The Provider defers loading the transaction until an error needs recording, so a successful
     * action never triggers the lookup.
     */
    public SingleResult doWithTransaction(Provider<Transaction> transaction, OperationInsideTransaction action) {
        try {
            action.doInsideTransaction();
            return unchangedTransactionOutput();
        } catch (RetryRequiredException e) {
            throw e;
        } catch (BusinessException e) {
            return businessExceptionOutput(transaction.get(), e);
        } catch (Exception e) {
            return exceptionOutput(transaction.get(), e);
        }
    }

    public SingleResult transactionOutput(Transaction transaction) {
        return OdfSingleResultTaskRunner.singleTransaction(transaction, taskInput, taskOutput);
    }

    public SingleResult unchangedTransactionOutput() {
        return OdfSingleResultTaskRunner.singleUnchangedTransaction(taskInput, taskOutput);
    }

    /**
     * The root is fetched before the status is changed, and the ErrorEntity is created before
     * updateTransactionState, so the error record exists before the subclass changes stored state.
     */
    private SingleResult businessExceptionOutput(Transaction transaction, BusinessException e) {
        if (useCaseSettings.isErrorHandlingEnabled()) {
            Transaction rootTransaction = transactionRepository.getRootTransaction(transaction);

            TransactionStatus.HAS_ERROR.setTo(transaction);
            errorRepository.create(ErrorEntity.forBusinessException(transaction, rootTransaction, e));

            updateTransactionState(transaction, rootTransaction);
            return transactionOutput(transaction);
        } else {
            throw new OdfDeveloperException("Exception was thrown inside a task, while error handling is explicitly disabled", e);
        }
    }

    /**
     * Public, unlike businessExceptionOutput, and accepts any Throwable. It also logs a warning,
     * which the business-exception path does not.
     */
    public SingleResult exceptionOutput(Transaction transaction, Throwable e) {
        if (useCaseSettings.isErrorHandlingEnabled()) {
            logger.warn("Error was raised inside ODF task", e);
            Transaction rootTransaction = transactionRepository.getRootTransaction(transaction);

            TransactionStatus.HAS_ERROR.setTo(transaction);
            errorRepository.create(ErrorEntity.forException(transaction, rootTransaction, e));

            updateTransactionState(transaction, rootTransaction);
            return transactionOutput(transaction);
        } else {
            throw new OdfDeveloperException("Exception was thrown inside a task, while error handling is explicitly disabled", e);
        }
    }

    /**
     * Called with the failing transaction and its root. Implementations decide which stored
     * transactions get the error status and lose their join records.
     */
    abstract void updateTransactionState(Transaction transaction, Transaction rootTransaction);
}
