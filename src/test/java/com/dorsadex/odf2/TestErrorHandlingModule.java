/*
 * A test module that binds ErrorHandlingLogic to a persisting error handling built on
 * AbstractPersistingErrorHandling. Feather builds TestPersistingErrorHandling through its @Inject
 * constructor, which hands the task input, current transaction, repositories, fail-fast handling
 * and logger to the superclass. @Requires names TransactionModule, the module this one needs for
 * those transaction types.
 */
package com.dorsadex.odf2;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.errorhandling.ErrorHandlingLogic;
import com.dorsadex.odf2.core.errorhandling.FailFastErrorHandling;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.errorhandling.AbstractPersistingErrorHandling;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.JoinRepository;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.slf4j.Logger;

/**
 * The use case's error handling, named in the tests' usecase.properties: a failure inside a
 * transaction marks it HAS_ERROR; without a transaction the task fails fast.
 */
@Requires(TransactionModule.class)
public class TestErrorHandlingModule implements OdfModule {

    public static class TestPersistingErrorHandling extends AbstractPersistingErrorHandling {
        @Inject
        public TestPersistingErrorHandling(TaskInput taskInput, CurrentTransaction currentTransaction,
                                           TransactionRepository transactionRepository, JoinRepository joinRepository,
                                           FailFastErrorHandling failFastErrorHandling, Logger logger) {
            super(taskInput, currentTransaction, transactionRepository, joinRepository, failFastErrorHandling, logger);
        }

        @Override
        protected String getTransactionErrorStatus() {
            return "HAS_ERROR";
        }

        @Override
        protected void handleExceptionInTransaction(Exception e, Transaction transaction, Transaction rootTransaction) {
        }
    }

    @Provides
    @Singleton
    public ErrorHandlingLogic errorHandlingLogic(TestPersistingErrorHandling errorHandling) {
        // Singleton, so every injection of ErrorHandlingLogic in one injector gets the same
        // instance.
        return errorHandling;
    }
}
