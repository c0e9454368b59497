/*
 * Task that collects a finished OCR result for the current transaction and passes it, with the
 * transaction id, to doWithResult. While OCR is still pending, its runner asks to be rerun after
 * getRetryInterval, which is one minute by default.
 */
package com.dorsadex.odf2.core.task.ocr;

import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrResult;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrService;

import java.time.Duration;
import java.util.UUID;

public interface ReceiveOcrResultTask extends OdfSingleResultTask {

    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        return ReceiveOcrResultTaskRunner.class;
    }

    default Duration getRetryInterval() {
        return Duration.ofMinutes(1);
    }

    OcrService getOcrService();

    void doWithResult(OcrResult ocrResult, UUID transactionId);
}
