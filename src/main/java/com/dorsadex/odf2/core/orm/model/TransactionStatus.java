/*
 * Names transaction states, matched against a CurrentTransaction and written to a Transaction by
 * constant name.
 */
package com.dorsadex.odf2.core.orm.model;

import com.dorsadex.odf2.core.transaction.CurrentTransaction;

import java.util.Arrays;
import java.util.function.Predicate;

public enum TransactionStatus {
    INTAKE_IN_PROGRESS,
    INTAKE_COMPLETED,
    PROCESSING_IN_PROGRESS,
    PROCESSING_COMPLETED,
    SUBMISSION_IN_PROGRESS,
    HAS_ERROR,
    ERROR_IN_PROGRESS,
    COMPLETED,
    ABORTED;

    public boolean appliesTo(final CurrentTransaction currentTransaction) {
        return currentTransaction.hasStatus(this.name());
    }

    public void setTo(final Transaction transaction) {
        transaction.setStatus(this.name());
    }

    /**
     * The returned predicate tests the statuses in the given order and stops at the first match;
     * called with no statuses it is false for every transaction.
     */
    public static Predicate<CurrentTransaction> anyAppliesTo(final TransactionStatus... statuses) {
        return currentTransaction -> Arrays.stream(statuses).anyMatch(status -> status.appliesTo(currentTransaction));
    }
}
