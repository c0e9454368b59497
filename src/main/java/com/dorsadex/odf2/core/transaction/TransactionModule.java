/*
 * Dependency module that supplies the transaction services as singletons, built from the database,
 * web harvest and settings modules named in @Requires. CurrentTransaction and TransactionBuilder
 * wrap their inputs directly. TransactionOperation is bound to the tree-wide variant, so a failure
 * in a child transaction marks the whole tree returned by findTransactionsTree.
 */
package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.orm.repository.JoinRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.settings.SettingsModule;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.webharvest.BpRunId;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskOutput;
import com.dorsadex.odf2.core.webharvest.WebHarvestIntegrationModule;

import java.util.UUID;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.slf4j.Logger;

@Requires({DatabaseModule.class, WebHarvestIntegrationModule.class, SettingsModule.class})
public class TransactionModule implements OdfModule {

    @Provides
    @Singleton
    public CurrentTransaction currentTransaction(TaskInput taskInput, TaskOutput taskOutput, TransactionRepository transactionRepository) {
        return new CurrentTransaction(taskInput, taskOutput, transactionRepository);
    }

    // TransactionProcessorTaskRunner asks for the abstract type. Binding
    // SingleTransactionOperation here instead would limit error updates to the failing transaction
    // alone.
    @Provides
    @Singleton
    public TransactionOperation transactionOperation(TransactionRepository transactionRepository, ErrorRepository errorRepository, JoinRepository joinRepository,
                                                     TaskInput taskInput, TaskOutput taskOutput,
                                                     CurrentTransaction currentTransaction, UseCaseSettings useCaseSettings,
                                                     Logger logger) {
        return new TransactionTreeOperation(transactionRepository, errorRepository, joinRepository, taskInput, taskOutput, currentTransaction,
                useCaseSettings, logger);
    }

    @Provides
    @Singleton
    public TransactionBuilder transactionBuilder(@BpRunId UUID uuid) {
        return new TransactionBuilder(uuid);
    }
}
