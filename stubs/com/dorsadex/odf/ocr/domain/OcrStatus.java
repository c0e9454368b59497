// Stand-in for the OCR API's task status.
package com.dorsadex.odf.ocr.domain;

public enum OcrStatus {
    SUBMITTED, COMPLETED, PROCESSING_FAILED
}
