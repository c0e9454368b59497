// Stand-in for the OCR API's task.
package com.dorsadex.odf.ocr.domain;

public class OcrTask {
    private final String id;
    private final OcrStatus status;

    public OcrTask(String id, OcrStatus status) {
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public OcrStatus getStatus() {
        return status;
    }
}
