/*
 * First half of the OCR exchange. For a present transaction without an error, it resolves the
 * document URL from the transaction id and submits it to the task's OCR service. It then writes
 * the task id, cache key, OCR type and export format as output columns. ReceiveOcrResultTaskRunner
 * reads the same four variables as input, so the string forms written here must be ones it can
 * parse. This runner does not wait for the OCR result.
 */
package com.dorsadex.odf2.core.task.ocr;

import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.webharvest.TaskOutput;
import com.dorsadex.odf2.core.webharvest.TaskVariable;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrConfiguration;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrService;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrTaskData;

import javax.inject.Inject;

public class SubmitDocumentToOcrTaskRunner implements OdfSingleResultTaskRunner<SubmitDocumentToOcrTask> {
    private final CurrentTransaction currentTransaction;
    private final TransactionOperation transactionOperation;
    private final TaskOutput taskOutput;

    @Inject
    public SubmitDocumentToOcrTaskRunner(CurrentTransaction currentTransaction,
                                         TransactionOperation transactionOperation,
                                         TaskOutput taskOutput) {
        this.currentTransaction = currentTransaction;
        this.transactionOperation = transactionOperation;
        this.taskOutput = taskOutput;
    }

    @Override
    public SingleResult run(SubmitDocumentToOcrTask task) {
        // This is the same guard as in the receiving runner: a missing transaction or one with an
        // error is passed on without submitting anything.
        if (!currentTransaction.isPresent() || TransactionStatus.HAS_ERROR.appliesTo(currentTransaction)) {
            return transactionOperation.unchangedTransactionOutput();
        }

        return transactionOperation.doWithCurrentTransaction(() -> {
            OcrConfiguration ocrConfiguration = task.getOcrConfiguration();
            OcrService ocrService = task.getOcrService();

            String documentUrl = task.getDocumentUrl(currentTransaction.getRequiredId());
            // Each run that passes the guard calls sendDocumentToOcr once, so running the task
            // again for the same transaction submits the document again.
            OcrTaskData taskData = ocrService.sendDocumentToOcr(ocrConfiguration, documentUrl);

            taskOutput.setColumn(TaskVariable.OCR_TASK_ID.toString(), taskData.getTaskId());
            taskOutput.setColumn(TaskVariable.OCR_CACHE_KEY.toString(), taskData.getCacheKey());
            // The OCR type is written with name() so that OcrType.valueOf can read it back; the
            // export format is written with toString(), which OcrExportFormat.parse must accept.
            taskOutput.setColumn(TaskVariable.OCR_TYPE.toString(), ocrConfiguration.getOcrType().name());
            taskOutput.setColumn(TaskVariable.OCR_EXPORT_TYPE.toString(), ocrConfiguration.getExportFormat().toString());
        });
    }

}
