/*
 * Pulls the task and its ID out of an OCR task response, failing with IllegalStateException at the
 * first missing piece: the response, its task, or a non-blank ID.
 */
package com.dorsadex.odf2.service.ocr;

import com.dorsadex.odf.ocr.domain.OcrTask;
import com.dorsadex.odf.ocr.domain.OcrTaskResponse;

import org.apache.commons.lang3.StringUtils;

public class OcrResponseValidator {

    public OcrTask getTask(OcrTaskResponse response) {
        if (response == null) {
            throw new IllegalStateException("OCR returned no response");
        }

        OcrTask task = response.getTask();
        if (task == null) {
            throw new IllegalStateException("OCR response does not contain task information");
        }

        return task;
    }

    /**
     * Null, empty and whitespace-only IDs are rejected; the task argument itself must not be null.
     */
    public String getTaskId(OcrTask task) {
        String id = task.getId();
        if (StringUtils.isBlank(id)) {
            throw new IllegalStateException("OCR task ID is blank");
        }

        return id;
    }

    public String getTaskId(OcrTaskResponse response) {
        return getTaskId(getTask(response));
    }
}
