/*
 * Task that sends the current transaction's document, located through getDocumentUrl, to its OCR
 * service using its OCR configuration; the runner records the returned ids for
 * ReceiveOcrResultTask.
 */
package com.dorsadex.odf2.core.task.ocr;

import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrConfiguration;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrService;

import java.util.UUID;

public interface SubmitDocumentToOcrTask extends OdfSingleResultTask {

    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        return SubmitDocumentToOcrTaskRunner.class;
    }

    String getDocumentUrl(UUID transactionId);

    OcrConfiguration getOcrConfiguration();

    OcrService getOcrService();

}
