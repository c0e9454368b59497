package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.transaction.model.Transaction;

import static com.dorsadex.odf2.transaction.TransactionComparator.END_TIME_MARKER;
import static com.dorsadex.odf2.transaction.TransactionComparator.ERROR_STATUS_MARKER;
import static com.dorsadex.odf2.transaction.TransactionComparator.PARENT_UUID_MARKER;
import static com.dorsadex.odf2.transaction.TransactionComparator.SKIP_UNTIL_MARKER;
import static com.dorsadex.odf2.transaction.TransactionComparator.SPLIT_STATUS_MARKER;
import static com.dorsadex.odf2.transaction.TransactionComparator.START_BP_UUID_MARKER;
import static com.dorsadex.odf2.transaction.TransactionComparator.START_TIME_MARKER;
import static com.dorsadex.odf2.transaction.TransactionComparator.STATUS_MARKER;
import static com.dorsadex.odf2.transaction.TransactionComparator.STP_MARKER;
import static com.dorsadex.odf2.transaction.TransactionComparator.TRANSACTION_UUID_MARKER;
import static com.dorsadex.odf2.transaction.TransactionComparator.VARIATION_ID_MARKER;

/**
 * Class can be used to compare transaction fields changes and perform partial merging of two transactions.
 */
public class TransactionChangeResolver {

    private TransactionChangeResolver() {}

    /**
     * Perform field updates for all changed fields in source transaction.
     *
     * @param fromTransaction Transaction with changes.
     * @param toTransaction Object that need to be updated
     * @param transactionsCompare bit mask of field changes between two transactions.
     */
    public static void updateChangedParameters(Transaction fromTransaction, Transaction toTransaction,
                                               int transactionsCompare) {
        // Normalized once here. The is*Changed checks normalize again, which has no effect on a
        // non-negative value.
        int changes = normalizeCompareResult(transactionsCompare);

        // Only flagged fields are copied, so unflagged fields of toTransaction, unsaved local
        // edits included, stay as they are. Example: -40 is 32|8, so status and start time are
        // copied.
        if(isTransactionUuidChanged(changes)) {
            toTransaction.setUuid(fromTransaction.getUuid());
        }

        if(isVariationIdChanged(changes)) {
            toTransaction.setVariationId(fromTransaction.getVariationId());
        }

        if(isParentUuidChanged(changes)) {
            // An absent parent is written as null, which clears the target's parent.
            toTransaction.setParentTransaction(fromTransaction.getParentTransaction().orElse(null));
        }

        if(isStartTimeChanged(changes)) {
            toTransaction.setStartTime(fromTransaction.getStartTime());
        }

        if(isEndTimeChanged(changes)) {
            toTransaction.setEndTime(fromTransaction.getEndTime());
        }

        if(isStatusChanged(changes)) {
            toTransaction.setStatus(fromTransaction.getStatus());
        }

        if(isErrorStatusChanged(changes)) {
            toTransaction.setErrorStatus(fromTransaction.getErrorStatus());
        }

        if(isStartBpUuidChanged(changes)) {
            toTransaction.setStartBusinessProcessUuid(fromTransaction.getStartBusinessProcessUuid());
        }

        if(isStpChanged(changes)) {
            toTransaction.setStp(fromTransaction.isStp());
        }

        if(isSplitStatusChanged(changes)) {
            toTransaction.setSplitStatus(fromTransaction.getSplitStatus());
        }

        if(isSkipUntilChanged(changes)) {
            // Absent skip-until is likewise written as null on the target.
            toTransaction.setSkipUntil(fromTransaction.getSkipUntil().orElse(null));
        }
    }

    /**
     * Accepts raw compare results; the sign is ignored.
     */
    public static boolean isTransactionUuidChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & TRANSACTION_UUID_MARKER) != 0;
    }

    public static boolean isVariationIdChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & VARIATION_ID_MARKER) != 0;
    }

    public static boolean isParentUuidChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & PARENT_UUID_MARKER) != 0;
    }

    public static boolean isStartTimeChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & START_TIME_MARKER) != 0;
    }

    public static boolean isEndTimeChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & END_TIME_MARKER) != 0;
    }

    public static boolean isStatusChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & STATUS_MARKER) != 0;
    }

    public static boolean isErrorStatusChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & ERROR_STATUS_MARKER) != 0;
    }

    public static boolean isStartBpUuidChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & START_BP_UUID_MARKER) != 0;
    }

    public static boolean isStpChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & STP_MARKER) != 0;
    }

    public static boolean isSplitStatusChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & SPLIT_STATUS_MARKER) != 0;
    }

    public static boolean isSkipUntilChanged(int transactionsCompare) {
        return (normalizeCompareResult(transactionsCompare) & SKIP_UNTIL_MARKER) != 0;
    }

    /**
     * Transaction comparison method can return negative result to show what transaction is older at the moment.
     * But we are only interested in parameter changes and not in exact time. So this method returns the absolute
     * value so that only the bit mask is used.
     * @param transactionsCompare Result of method {@link TransactionComparator#compare}
     * @return Normalized result.
     */
    private static int normalizeCompareResult(int transactionsCompare) {
        // Masks from TransactionComparator are at most 2047, so negation cannot overflow. Example:
        // -96 becomes 96, meaning status and error status changed.
        return transactionsCompare < 0 ? -transactionsCompare : transactionsCompare;
    }
}
