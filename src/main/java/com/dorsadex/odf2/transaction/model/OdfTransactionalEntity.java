/*
 * Adds a foreign reference to Transaction next to the inherited UUID id. ORMLite stores the
 * transaction's id in column transaction_uuid and, unless the object is refreshed, loads a
 * Transaction with only that id set.
 */
package com.dorsadex.odf2.transaction.model;

import com.j256.ormlite.field.DatabaseField;
import com.dorsadex.odf2.core.orm.OdfEntity;

/**
 * Base for entities that belong to a transaction, referenced in column transaction_uuid.
 */
public abstract class OdfTransactionalEntity extends OdfEntity {
    public static final String TRANSACTION_COLUMN = "transaction_uuid";

    @DatabaseField(columnName = TRANSACTION_COLUMN, foreign = true)
    private Transaction transaction;

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }
}
