/*
 * Registers providers for the transaction layer with Feather. Each method is a @Provides
 * @Singleton factory, so one instance of each type exists per injector, and parameters are
 * resolved from other providers. CurrentTransaction and TransactionRepository come from the same
 * singletons, so the cache-refresh observer that CurrentTransaction registers on the repository's
 * DAO sees changes made through the shared repository. Repositories are built on the shared
 * ConnectionSource and can fail with SQLException when first created.
 */
package com.dorsadex.odf2.transaction;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.webharvest.BpRunId;
import com.dorsadex.odf2.core.webharvest.Variation;
import com.dorsadex.odf2.transaction.repository.JoinRepository;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.repository.TransactionStageLogRepository;
import com.dorsadex.odf2.transaction.repository.TransactionStageRepository;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;

import java.sql.SQLException;
import java.util.UUID;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * Transaction dependencies.
 */
public class TransactionModule implements OdfModule {

    @Provides
    @Singleton
    public CurrentTransaction currentTransaction(TaskInput taskInput, TransactionRepository transactionRepository) {
        // CurrentTransaction registers its observer in its constructor, so the repository
        // singleton is created first whenever this is requested.
        return new CurrentTransaction(taskInput, transactionRepository);
    }

    @Provides
    @Singleton
    public TransactionBuilder transactionBuilder(@BpRunId UUID uuid, OdfTime odfTime) {
        return new TransactionBuilder(uuid, odfTime);
    }

    @Provides
    @Singleton
    public TransactionRepository transactionRepository(
            ConnectionSource connectionSource, TransactionBuilder transactionBuilder, Variation variation) throws SQLException {
        // The repository depends on TransactionBuilder and Variation, so requesting it builds the
        // builder first.
        return new TransactionRepository(connectionSource, transactionBuilder, variation);
    }

    @Provides
    @Singleton
    public TransactionStageRepository transactionStageRepository(ConnectionSource connectionSource) throws SQLException {
        return new TransactionStageRepository(connectionSource);
    }

    @Provides
    @Singleton
    public TransactionStageLogRepository stageLogRepository(ConnectionSource connectionSource) throws SQLException {
        return new TransactionStageLogRepository(connectionSource);
    }

    @Provides
    @Singleton
    public JoinRepository joinRepository(ConnectionSource connectionSource) throws SQLException {
        return new JoinRepository(connectionSource);
    }

    @Provides
    @Singleton
    public StageLoggingService stageLoggingService(
            TransactionStageRepository transactionStageRepository,
            TransactionStageLogRepository transactionStageLogRepository,
            CurrentTransaction currentTransaction,
            @BpRunId UUID bpUuid,
            OdfTime odfTime) {
        // It receives the singleton CurrentTransaction, so events are logged against the
        // transaction id read from the same task input.
        return new StageLoggingService(
                currentTransaction,
                bpUuid,
                transactionStageRepository,
                transactionStageLogRepository,
                odfTime
        );
    }

    @Provides
    @Singleton
    public SkipBotTaskExecutionService skipBotTaskExecutionService(CurrentTransaction currentTransaction) {
        // Shares the same CurrentTransaction, whose getSkipUntil reads the skip target from task
        // input.
        return new SkipBotTaskExecutionService(currentTransaction);
    }

}
