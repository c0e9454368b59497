package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.util.DateUtils;

import java.util.UUID;

/**
 * Builds unsaved Transaction entities stamped with the business process run that created them.
 */
public class TransactionBuilder {

    private final UUID currentBusinessProcessUuid;

    public TransactionBuilder(UUID currentBusinessProcessUuid) {
        this.currentBusinessProcessUuid = currentBusinessProcessUuid;
    }

    /**
     * Create a detached {@link Transaction}, set start time to {@code now}
     * and set its status to the given {@code status}.
     */
    public Transaction byStatus(String status) {
        Transaction newTransaction = new Transaction();
        newTransaction.setStartTime(DateUtils.dateNow());
        // The uuid comes from @BpRunId in TransactionModule.
        newTransaction.setStartBusinessProcessUuid(currentBusinessProcessUuid);
        newTransaction.setStatus(status);
        return newTransaction;
    }

    /**
     * Create a new detached parent-linked {@link Transaction}, set start time to {@code now},
     * set status to the same one as given parent transaction and link it to the given parent.
     */
    public Transaction byParent(Transaction parent) {
        // The parent's status is copied once at creation; later parent status changes do not reach
        // the child.
        Transaction child = byStatus(parent.getStatus());
        child.setParentTransaction(parent);
        return child;
    }
}
