package com.dorsadex.odf2.service.ocr;

/**
 * Contains methods specific for OCR pluggable services.
 */
public interface OcrService {
    /**
     * Sends document to OCR. Returns an object containing the OCR service-specific task id,
     * which is used in calls to  isOcrTaskCompleted() and getOcrResult() methods.
     * The definition of TaskId objects is OCR-specific.
     */
    OcrTaskData sendDocumentToOcr(OcrConfiguration ocrConfig, String sourceStorageKey);

    /**
     * Gets the task id returned by OCR service as part of sendDocumentToOcr() response.
     * Checks whether the OCR task is completed. If not, returns false.
     */
    boolean isOcrTaskCompleted(OcrTaskData ocrTaskData);

    /**
     * Gets the task id returned by OCR service as part of sendDocumentToOcr() response.
     * Returns OCR results for that task in the requested output file types.
     */
    OcrResult getOcrResult(OcrTaskData ocrTaskData, OcrType ocrType, OcrExportFormat outputFileTypes);
}
