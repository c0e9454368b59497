/*
 * Second half of the OCR exchange. It reads the OCR task id, cache key, type and export format
 * from the task input; SubmitDocumentToOcrTaskRunner writes these as output columns. It fetches
 * the result only once the service reports the OCR task complete. A missing transaction or one
 * with an error is passed on unchanged. While OCR is pending, the runner throws
 * RetryRequiredException so the task is rerun later. After handing the result to the task, it
 * marks all four OCR variables for removal.
 */
package com.dorsadex.odf2.core.task.ocr;

import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskOutput;
import com.dorsadex.odf2.core.webharvest.TaskVariable;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrExportFormat;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrResult;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrService;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrTaskData;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrType;

import javax.inject.Inject;

public class ReceiveOcrResultTaskRunner implements OdfSingleResultTaskRunner<ReceiveOcrResultTask> {
    private final CurrentTransaction currentTransaction;
    private final TransactionOperation transactionOperation;
    private final TaskInput taskInput;
    private final TaskOutput taskOutput;

    @Inject
    public ReceiveOcrResultTaskRunner(CurrentTransaction currentTransaction,
                                      TransactionOperation transactionOperation,
                                      TaskInput taskInput,
                                      TaskOutput taskOutput) {
        this.currentTransaction = currentTransaction;
        this.transactionOperation = transactionOperation;
        this.taskInput = taskInput;
        this.taskOutput = taskOutput;
    }

    @Override
    public SingleResult run(ReceiveOcrResultTask task) {
        // This guard skips the whole OCR step; the unchanged output leaves the transaction as it
        // is.
        if (!currentTransaction.isPresent() || TransactionStatus.HAS_ERROR.appliesTo(currentTransaction)) {
            return transactionOperation.unchangedTransactionOutput();
        }

        return transactionOperation.doWithCurrentTransaction(() -> {
            String taskId = taskInput.getRequiredVariable(TaskVariable.OCR_TASK_ID);
            String cacheKey = taskInput.getRequiredVariable(TaskVariable.OCR_CACHE_KEY);

            OcrTaskData taskData = new OcrTaskData(taskId, cacheKey);
            OcrService ocrService = task.getOcrService();

            // Completion is checked before the type and format are read, so a pending check needs
            // only the task id and cache key.
            if (!ocrService.isOcrTaskCompleted(taskData)) {
                throw new RetryRequiredException(task.getRetryInterval());
            }

            // valueOf requires the exact constant name and throws otherwise; the submit runner
            // writes name(), so the two match.
            OcrType ocrType = OcrType.valueOf(taskInput.getRequiredVariable(TaskVariable.OCR_TYPE));
            // Parses the string that the submit runner wrote with the export format's toString().
            OcrExportFormat exportFormat = OcrExportFormat.parse(taskInput.getRequiredVariable(TaskVariable.OCR_EXPORT_TYPE));

            OcrResult ocrResult = ocrService.getOcrResult(taskData, ocrType, exportFormat);

            task.doWithResult(ocrResult, currentTransaction.getRequiredId());

            // Removal happens only after doWithResult returns, so if the result handling throws,
            // the variables stay in place.
            taskOutput.markVariableForRemoval(TaskVariable.OCR_TASK_ID);
            taskOutput.markVariableForRemoval(TaskVariable.OCR_CACHE_KEY);
            taskOutput.markVariableForRemoval(TaskVariable.OCR_TYPE);
            taskOutput.markVariableForRemoval(TaskVariable.OCR_EXPORT_TYPE);
        });
    }

}
