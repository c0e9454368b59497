/*
 * Runs documents through an external OCR client in three steps: submit a document URL and get a
 * task ID, poll until the task reports completion, then download the result in a chosen type and
 * export format. Submission reads the document bytes from S3 and sends them with the
 * configuration's option map. The validator extracts the task ID from the client's response. The
 * package-private helpers let a caching wrapper reuse bytes it has already read.
 */
package com.dorsadex.odf2.service.ocr;

import com.dorsadex.odf.ocr.client.OcrClient;
import com.dorsadex.odf.ocr.domain.OcrStatus;
import com.dorsadex.odf.ocr.domain.OcrTask;
import com.dorsadex.odf.ocr.domain.OcrTaskResponse;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.service.s3.S3Service;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseOcrService implements OcrService {

    private final OcrClient ocrClient;
    private final S3Service s3Service;
    private final OcrResultDownloader resultDownloader;
    private final OcrResponseValidator validator;
    private final Logger logger = LoggerFactory.getLogger(BaseOcrService.class);

    public BaseOcrService(OcrClient ocrClient, S3Service s3Service, OcrResultDownloader resultDownloader,
                          OcrResponseValidator validator) {
        this.ocrClient = ocrClient;
        this.s3Service = s3Service;
        this.resultDownloader = resultDownloader;
        this.validator = validator;
    }

    @Override
    public OcrTaskData sendDocumentToOcr(OcrConfiguration configuration, String documentUrl) {
        byte[] payload = getFileContent(documentUrl);
        String taskId = sendDocumentToOcr(configuration, documentUrl, payload);
        return new OcrTaskData(taskId);
    }

    @Override
    public boolean isOcrTaskCompleted(OcrTaskData taskData) {
        // A response without a task counts as not yet completed, so callers keep polling. Only
        // COMPLETED returns true, PROCESSING_FAILED throws OdfException, and every other status
        // returns false.
        OcrTaskResponse response = ocrClient.getTaskStatus(taskData.getTaskId());

        OcrTask ocrTask = response.getTask();
        if (ocrTask == null) {
            logger.info("OCR client responded with empty OCR task");
            return false;
        }

        OcrStatus status = ocrTask.getStatus();

        if (status == OcrStatus.COMPLETED) {
            return true;
        }
        if (status == OcrStatus.PROCESSING_FAILED) {
            throw new OdfException("OCR processing failed");
        }

        return false;
    }

    @Override
    public OcrResult getOcrResult(OcrTaskData taskData, OcrType ocrType, OcrExportFormat exportFormat) {
        return resultDownloader.downloadOcrResults(taskData.getTaskId(), ocrType, exportFormat);
    }

    /**
     * Kept apart from the public overload so that callers already holding the bytes, for hashing
     * for example, skip a second S3 download.
     */
    String sendDocumentToOcr(OcrConfiguration configuration, String documentUrl, byte[] payload) {
        logger.info("Sending document '{}' to OCR", documentUrl);
        OcrTaskResponse response = ocrClient.processImage(payload, configuration.asMap());
        String taskId = validator.getTaskId(response);

        logger.info("OCR client returned task ID '{}' for document '{}'", taskId, documentUrl);

        return taskId;
    }

    /**
     * Blank URLs such as "" or "  " are rejected with IllegalArgumentException before any S3 call.
     */
    byte[] getFileContent(String documentUrl) {
        if (StringUtils.isBlank(documentUrl)) {
            throw new IllegalArgumentException("Document URL should not be empty");
        }
        return s3Service.getObjectByUrl(documentUrl);
    }
}
