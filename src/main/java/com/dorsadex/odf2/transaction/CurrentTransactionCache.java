/*
 * Loads one transaction by UUID and keeps two copies: the state last read from the repository and
 * a working copy handed to callers for editing. updateCurrentTransaction writes the working copy
 * back only when it differs from the last known state. updateCurrentTransactionCache rereads the
 * row and copies the fields the repository changed into the working copy, using the field mask
 * from TransactionComparator.
 */
package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.util.UUID;

/**
 * Class is used in {@link CurrentTransaction} to load transaction from database if it is necessary in bot common scenario.
 */
class CurrentTransactionCache {

    private final TransactionComparator comparator = new TransactionComparator();

    private final TransactionRepository transactionRepository;

    private final UUID currentTransactionUuid;

    /**
     * This single instance is what getTransaction returns, so callers edit it directly. Refreshes
     * merge fields into it instead of replacing it, so references callers already hold stay
     * current.
     */
    private final Transaction newTransactionState;

    private Transaction loadedTransaction;

    public CurrentTransactionCache(TransactionRepository transactionRepository, UUID currentTransactionUuid) {
        this.transactionRepository = transactionRepository;
        this.currentTransactionUuid = currentTransactionUuid;
        loadedTransaction = readCurrentTransactionFromRepository();
        // Cloned so that edits to the working copy show up as a difference from loadedTransaction.
        newTransactionState = Transaction.clone(loadedTransaction);
    }

    public void updateCurrentTransaction() {
        if(!loadedTransaction.equals(newTransactionState)) {
            transactionRepository.update(newTransactionState);
            loadedTransaction = Transaction.clone(newTransactionState);
        }
    }

    public void updateCurrentTransactionCache() {
        Transaction transaction = readCurrentTransactionFromRepository();
        // A non-zero mask marks fields the repository changed since the last read. Merging
        // overwrites any unsaved local edits to those same fields.
        int transactionsCompare = comparator.compare(transaction, loadedTransaction);
        if(transactionsCompare != 0) {
            TransactionChangeResolver.updateChangedParameters(transaction, newTransactionState, transactionsCompare);
            loadedTransaction = transaction;
        }
    }

    public Transaction getTransaction() {
        return newTransactionState;
    }

    private Transaction readCurrentTransactionFromRepository() {
        // A missing row throws both at construction and on refresh.
        return transactionRepository.findById(currentTransactionUuid)
                .orElseThrow(() -> new OdfFrameworkException(String.format("Transaction '%s' was not found in datastore", currentTransactionUuid)));
    }

}
