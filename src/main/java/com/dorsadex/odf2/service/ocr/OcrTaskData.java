/*
 * Immutable pair of an OCR task ID and a cache key, both required to be non-null.
 */
package com.dorsadex.odf2.service.ocr;

import java.util.Objects;

public class OcrTaskData {
    private final String taskId;
    private final String cacheKey;

    public OcrTaskData(String taskId, String cacheKey) {
        this.taskId = Objects.requireNonNull(taskId);
        this.cacheKey = Objects.requireNonNull(cacheKey);
    }

    /**
     * Stores an empty cache key when no separate key is needed; a null task ID still throws
     * NullPointerException.
     */
    public OcrTaskData(String taskId) {
        this(taskId, "");
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Use to store additional information under separate key
     */
    public String getCacheKey() {
        return cacheKey;
    }
}
