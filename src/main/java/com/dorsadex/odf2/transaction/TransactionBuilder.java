package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.UUID;

/**
 * Provides methods for transaction creation.
 */
public class TransactionBuilder {

    private final UUID currentBusinessProcessUuid;

    private final OdfTime odfTime;

    public TransactionBuilder(UUID currentBusinessProcessUuid, OdfTime odfTime) {
        this.currentBusinessProcessUuid = currentBusinessProcessUuid;
        this.odfTime = odfTime;
    }

    /**
     * Creates new {@link Transaction} for the given status and business process uuid.
     *
     * @param status new transaction's status
     */
    public Transaction byStatus(String status) {
        // Only start time, starting business process and status are set. Other fields keep their
        // defaults, and nothing is saved here.
        Transaction newTransaction = new Transaction();

        newTransaction.setStartTime(odfTime.dateNow());
        newTransaction.setStartBusinessProcessUuid(currentBusinessProcessUuid);
        newTransaction.setStatus(status);

        return newTransaction;
    }

    /**
     * Creates new {@link Transaction} with given {@code parent} as parent.
     * Transaction status mimics parent's.
     *
     * @param parent transaction to add as parent to new one
     */
    public Transaction byParent(Transaction parent) {
        // Status is copied once at creation, so later parent changes are not followed. Start time
        // is new, not the parent's.
        Transaction child = byStatus(parent.getStatus());
        child.setParentTransaction(parent);
        return child;
    }

}
