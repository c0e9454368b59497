/*
 * Action run only for its side effects; no transaction is passed in.
 */
package com.dorsadex.odf2.core.transaction;

@FunctionalInterface
public interface OperationInsideTransaction {

    void doInsideTransaction() throws RetryRequiredException;
}
