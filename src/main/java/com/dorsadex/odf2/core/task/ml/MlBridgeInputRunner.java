/*
 * Prepares input for an ML model from the current transaction's business entity. It loads the
 * entity by the transaction id and writes four task output columns: the document content, the
 * entity uuid, the model id and the go-forward flag. The document content is the entity's external
 * link taken as literal text, unless the link is an http or https URL, in which case the content
 * is fetched with an HTTP GET. An empty link, a non-200 response or an I/O failure raises
 * OdfException. All of this runs inside doWithCurrentTransaction.
 */
package com.dorsadex.odf2.core.task.ml;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.webharvest.TaskOutput;

import java.io.IOException;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

/**
 * A runner for {@link MlBridgeInputTask}.
 */
public class MlBridgeInputRunner implements OdfSingleResultTaskRunner<MlBridgeInputTask<?>> {

    public static final Predicate<CurrentTransaction> SUPPORTED_STATUS = TransactionStatus.anyAppliesTo(TransactionStatus.INTAKE_IN_PROGRESS,
            TransactionStatus.PROCESSING_IN_PROGRESS, TransactionStatus.SUBMISSION_IN_PROGRESS);

    private final CurrentTransaction currentTransaction;
    private final TransactionOperation transactionOperation;
    private final TaskOutput taskOutput;
    private final CloseableHttpClient httpClient;
    private final Logger logger;

    @Inject
    public MlBridgeInputRunner(CurrentTransaction currentTransaction, TransactionOperation transactionOperation,
                               TaskOutput taskOutput, CloseableHttpClient httpClient, Logger logger) {
        this.currentTransaction = currentTransaction;
        this.transactionOperation = transactionOperation;
        this.taskOutput = taskOutput;
        this.httpClient = httpClient;
        this.logger = logger;
    }

    @Override
    public SingleResult run(MlBridgeInputTask<?> task) {
        return runParametrized(task);
    }

    private <T extends BusinessEntity> SingleResult runParametrized(MlBridgeInputTask<T> task) {
        // Transactions in other statuses are skipped and get unchanged output.
        if (SUPPORTED_STATUS.test(currentTransaction)) {
            return transactionOperation.doWithCurrentTransaction(() -> {
                // The current transaction's required id is the key passed to getEntity.
                T entity = task.getEntity(currentTransaction.getRequiredId());
                // These column names are shared with MlBridgeOutputRunner, which reads
                // "_sys_entity_id" back to find the same entity.
                taskOutput.setColumn("document", getDocumentContent(entity.getExternalLink()));
                taskOutput.setColumn("_sys_entity_id", entity.getUuid().toString());
                taskOutput.setColumn("model_id", task.getModelId(entity));
                taskOutput.setColumn("go_forward_on_failure", String.valueOf(task.goForwardOnFailure()));
            });
        }
        return transactionOperation.unchangedTransactionOutput();
    }

    private String getDocumentContent(final String textLink) {
        // A null or empty link fails the task instead of producing an empty document.
        if (StringUtils.isEmpty(textLink)) {
            throw new OdfException("The field with document link is empty.");
        }

        if (!textLink.startsWith("http://") && !textLink.startsWith("https://")) {
            return textLink;
        }

        return getContent(textLink);
    }

    private String getContent(String textLink) {
        // try-with-resources closes the response on every path, including the error thrown for a
        // non-200 status.
        try (CloseableHttpResponse response = httpClient.execute(new HttpGet(textLink))) {
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read before the status check so that the error message can include it.
            final String responseBody = EntityUtils.toString(response.getEntity());

            if (statusCode != HttpStatus.SC_OK) {
                final String errorMessage = String.format(
                        "Unable to retrieve document content by link: %s. Response code: %d. Response body: %s",
                        textLink, statusCode, responseBody);

                logger.error(errorMessage);
                throw new OdfException(errorMessage);
            }

            return responseBody;
        } catch (IOException e) {
            throw new OdfException(String.format("Unable to get response by link: %s", textLink), e);
        }
    }

}
