/*
 * Compares two transactions field by field and returns a bit mask of the fields that differ, with
 * one power-of-two marker per field, so zero means all eleven fields match. The mask is negated
 * when the first transaction started strictly before the second: the sign carries start-time order
 * and the magnitude carries the changes. TransactionChangeResolver takes the absolute value and
 * tests single bits to decide which fields to copy.
 */
package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.Comparator;
import java.util.Objects;

/**
 * This comparator can be used to compare two transactions. If transactions are not equals comparator will return
 * mask of fields that has been changed.
 */
public class TransactionComparator implements Comparator<Transaction> {

    /**
     * Each marker is a distinct bit, so changes combine with |; status and end time differing
     * gives 32 | 16 = 48. All markers together give 2047.
     */
    static final int TRANSACTION_UUID_MARKER = 1;
    static final int VARIATION_ID_MARKER = 2;
    static final int PARENT_UUID_MARKER = 4;
    static final int START_TIME_MARKER = 8;
    static final int END_TIME_MARKER = 16;
    static final int STATUS_MARKER = 32;
    static final int ERROR_STATUS_MARKER = 64;
    static final int START_BP_UUID_MARKER = 128;
    static final int STP_MARKER = 256;
    static final int SPLIT_STATUS_MARKER = 512;
    static final int SKIP_UNTIL_MARKER = 1024;

    @Override
    public int compare(Transaction firstTransaction, Transaction secondTransaction) {
        // Null arguments fail immediately with NullPointerException carrying this message.
        Objects.requireNonNull(firstTransaction, "Transactions in the compare method cannot be null.");
        Objects.requireNonNull(secondTransaction, "Transactions in the compare method cannot be null.");

        int result = 0;

        if(!Objects.equals(firstTransaction.getUuid(), secondTransaction.getUuid())) {
            result |= TRANSACTION_UUID_MARKER;
        }

        if(!Objects.equals(firstTransaction.getVariationId(), secondTransaction.getVariationId())) {
            result |= VARIATION_ID_MARKER;
        }

        // Compares whatever getParentTransaction returns using its equals, so a parent that
        // differs in any field equal() checks counts as changed.
        if(!Objects.equals(firstTransaction.getParentTransaction(), secondTransaction.getParentTransaction())) {
            result |= PARENT_UUID_MARKER;
        }

        if(!Objects.equals(firstTransaction.getStartTime(), secondTransaction.getStartTime())) {
            result |= START_TIME_MARKER;
        }

        if(!Objects.equals(firstTransaction.getEndTime(), secondTransaction.getEndTime())) {
            result |= END_TIME_MARKER;
        }

        if(!Objects.equals(firstTransaction.getStatus(), secondTransaction.getStatus())) {
            result |= STATUS_MARKER;
        }

        if(!Objects.equals(firstTransaction.getErrorStatus(), secondTransaction.getErrorStatus())) {
            result |= ERROR_STATUS_MARKER;
        }

        if(!Objects.equals(firstTransaction.getStartBusinessProcessUuid(), secondTransaction.getStartBusinessProcessUuid())) {
            result |= START_BP_UUID_MARKER;
        }

        if(!Objects.equals(firstTransaction.isStp(), secondTransaction.isStp())) {
            result |= STP_MARKER;
        }

        if(!Objects.equals(firstTransaction.getSplitStatus(), secondTransaction.getSplitStatus())) {
            result |= SPLIT_STATUS_MARKER;
        }

        if(!Objects.equals(firstTransaction.getSkipUntil(), secondTransaction.getSkipUntil())) {
            result |= SKIP_UNTIL_MARKER;
        }

        // We need to figure out what transaction is newer; one without a start time is not older
        if(firstTransaction.getStartTime() != null && secondTransaction.getStartTime() != null
                && firstTransaction.getStartTime().compareTo(secondTransaction.getStartTime()) < 0) {
            // Negation cannot overflow because the mask is at most 2047. For example, if only the
            // status differs and the first transaction started earlier, the result is -32. If
            // either start time is null, or the times are equal, the mask stays positive.
            result = -result;
        }

        // Zero only when every compared field matches, whatever the start-time order.
        return result;
    }

}
