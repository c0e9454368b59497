/*
 * Error-state strategy for TransactionOperation that touches only the failing transaction and
 * ignores the root passed in. It marks that transaction as having an error in the repository and
 * removes its join records. TransactionModule provides TransactionTreeOperation, not this class.
 */
package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.orm.repository.JoinRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskOutput;

import org.slf4j.Logger;

public class SingleTransactionOperation extends TransactionOperation {

    private final TransactionRepository transactionRepository;
    private final JoinRepository joinRepository;

    public SingleTransactionOperation(TransactionRepository transactionRepository, ErrorRepository errorRepository,
                                      JoinRepository joinRepository, TaskInput taskInput, TaskOutput taskOutput,
                                      CurrentTransaction currentTransaction, UseCaseSettings useCaseSettings, Logger logger) {
        super(transactionRepository, errorRepository, taskInput, taskOutput, currentTransaction, useCaseSettings, logger);

        this.transactionRepository = transactionRepository;
        this.joinRepository = joinRepository;
    }

    @Override
    void updateTransactionState(Transaction transaction, Transaction rootTransaction) {
        // Runs after HAS_ERROR has been set on the entity and the error entity has been created.
        transactionRepository.updateStatusToHasError(transaction);
        joinRepository.deleteAllByTransaction(transaction);
    }
}
