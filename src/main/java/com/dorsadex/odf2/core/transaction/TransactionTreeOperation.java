/*
 * Error-state strategy that spreads an error across a whole transaction tree. When the failing
 * transaction has a parent, every transaction returned by findTransactionsTree for its root is
 * marked as having an error and loses its join records. A transaction without a parent is handled
 * alone.
 */
package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.orm.repository.JoinRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskOutput;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

public class TransactionTreeOperation extends TransactionOperation {

    private final TransactionRepository transactionRepository;
    private final JoinRepository joinRepository;

    public TransactionTreeOperation(TransactionRepository transactionRepository, ErrorRepository errorRepository,
                                    JoinRepository joinRepository, TaskInput taskInput, TaskOutput taskOutput,
                                    CurrentTransaction currentTransaction, UseCaseSettings useCaseSettings, Logger logger) {
        super(transactionRepository, errorRepository, taskInput, taskOutput, currentTransaction, useCaseSettings, logger);

        this.transactionRepository = transactionRepository;
        this.joinRepository = joinRepository;
    }

    @Override
    void updateTransactionState(Transaction transaction, Transaction rootTransaction) {
        // A parentless transaction is treated as its own tree; the root argument is not used in
        // that case, so no tree query is made.
        List<Transaction> transactions = transaction.getParentTransaction().isPresent()
                ? transactionRepository.findTransactionsTree(rootTransaction)
                : Collections.singletonList(transaction);

        // The same list feeds both calls, so the status changes and the join deletions cover the
        // same transactions.
        transactionRepository.updateStatusToHasError(transactions);
        joinRepository.deleteAllByTransactions(transactions);
    }
}
