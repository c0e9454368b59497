/*
 * Action that receives a Transaction and may change it before saving.
 */
package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.orm.model.Transaction;

@FunctionalInterface
public interface OperationOnTransaction {

    void doWithTransaction(Transaction transaction) throws RetryRequiredException;
}
