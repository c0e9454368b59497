package com.dorsadex.odf2.service.multidoc;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionModule;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * Provides components interact with special multidocument manual task transactions.
 * <p>
 * To prepare and send data to multi document manual task process, use {@link MultidocTaskInputProvider}, which can store your output data into {@link
 * SingleResult}
 * <p>
 * For retrieving results from manual task process use {@link MultidocTaskOutputParser}
 */
@Requires(TransactionModule.class)
public class MultidocSupportModule implements OdfModule {

    /**
     * One mapper instance is shared, so every multidoc component writes and reads task JSON with
     * the same custom single-field serializer and field deserializer.
     */
    @Provides
    @Singleton
    public MultidocTaskJsonObjectMapper multidocTaskJsonObjectMapper() {
        return new MultidocTaskJsonObjectMapper();
    }

    /**
     * The current transaction supplies the id stamped on outgoing data, and the task input
     * supplies the JSON read back.
     */
    @Provides
    @Singleton
    public MultidocTaskDataService multidocManualTaskDataService(CurrentTransaction currentTransaction, MultidocTaskJsonObjectMapper objectMapper,
                                                                 TaskInput taskInput) {
        return new MultidocTaskDataService(currentTransaction, objectMapper, taskInput);
    }
}
