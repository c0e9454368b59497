// Stand-in for the OCR API's answer about a task.
package com.dorsadex.odf.ocr.domain;

public class OcrTaskResponse {
    private final OcrTask task;

    public OcrTaskResponse(OcrTask task) {
        this.task = task;
    }

    public OcrTask getTask() {
        return task;
    }
}
