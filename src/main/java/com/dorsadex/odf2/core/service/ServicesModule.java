/*
 * Feather dependency module that supplies two application-wide singletons: the stage logging
 * service, assembled from repositories, the current transaction, the run UUID, the time source and
 * a logger, and a default Apache HTTP client. The @Requires list names the modules whose bindings
 * those provider parameters draw on.
 */
package com.dorsadex.odf2.core.service;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.core.orm.repository.TransactionStageLogRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionStageRepository;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.time.TimeModule;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionModule;
import com.dorsadex.odf2.core.webharvest.BpRunId;

import java.util.UUID;

import javax.inject.Singleton;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.codejargon.feather.Provides;
import org.slf4j.Logger;

@Requires({DatabaseModule.class, TransactionModule.class, TimeModule.class})
public class ServicesModule implements OdfModule {

    @SuppressWarnings("CdiInjectionPointsInspection")
    @Provides
    @Singleton
    public StageLoggingService stageLoggingService(
            TransactionStageRepository transactionStageRepository,
            TransactionStageLogRepository transactionStageLogRepository,
            CurrentTransaction currentTransaction,
            @BpRunId UUID bpUuid,
            OdfTime odfTime,
            Logger logger) {
        // The constructor takes its arguments in a different order from this method's parameters,
        // so match them by type and name when editing either side.
        return new StageLoggingService(
                currentTransaction,
                bpUuid,
                transactionStageRepository,
                transactionStageLogRepository,
                odfTime,
                logger
        );
    }

    @Provides
    @Singleton
    public CloseableHttpClient defaultHttpClient() {
        // One shared client built with HttpClients.createDefault(), reused at every injection
        // point because of @Singleton.
        return HttpClients.createDefault();
    }
}
