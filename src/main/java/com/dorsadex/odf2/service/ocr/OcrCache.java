/*
 * Contract for storing OCR results by string key; CacheableOcrService checks, reads and writes
 * through it.
 */
package com.dorsadex.odf2.service.ocr;

import java.util.Optional;

public interface OcrCache {

    boolean contains(String key);

    Optional<OcrResult> get(String key);

    void put(String key, OcrResult ocrResult);

    void invalidate(String key);

    void invalidateAll();

    long size();
}
