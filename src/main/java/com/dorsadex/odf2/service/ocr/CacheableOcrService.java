/*
 * Wraps BaseOcrService with a result cache keyed by document content and OCR options. Submission
 * downloads the bytes once and derives the key; it sends the document to OCR only when the key is
 * absent. Either way, the key travels inside OcrTaskData. Completion checks and result reads
 * consult the cache first. A result fetched from OCR is stored under its key, so later identical
 * submissions skip OCR.
 */
package com.dorsadex.odf2.service.ocr;

import java.util.Optional;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheableOcrService implements OcrService {

    private final BaseOcrService baseOcrService;
    private final OcrCache ocrCache;
    private final Logger logger = LoggerFactory.getLogger(CacheableOcrService.class);

    public CacheableOcrService(BaseOcrService baseOcrService, OcrCache ocrCache) {
        this.baseOcrService = baseOcrService;
        this.ocrCache = ocrCache;
    }

    @Override
    public OcrTaskData sendDocumentToOcr(OcrConfiguration configuration, String documentUrl) {
        byte[] payload = baseOcrService.getFileContent(documentUrl);
        String cacheKey = generateCacheKey(payload, configuration);

        logger.info("Generated OCR cache key '{}' for document '{}'", cacheKey, documentUrl);

        if (ocrCache.contains(cacheKey)) {
            // On a hit no OCR task exists. A random ID is returned only so callers get a task ID;
            // later calls find the result through the cache key instead.
            String taskId = UUID.randomUUID().toString();

            logger.info("Document '{}' found in OCR cache by '{}' key. Task ID '{}' will be returned", documentUrl, cacheKey,
                taskId);

            return new OcrTaskData(taskId, cacheKey);
        }

        String taskId = baseOcrService.sendDocumentToOcr(configuration, documentUrl, payload);

        return new OcrTaskData(taskId, cacheKey);
    }

    @Override
    public boolean isOcrTaskCompleted(OcrTaskData taskData) {
        // Checked before the client, so a random-UUID task from a cache hit is never sent to the
        // OCR client for status.
        if (ocrCache.contains(taskData.getCacheKey())) {
            logger.info("Found '{}' key in OCR cache, task with ID '{}' considered completed", taskData.getCacheKey(),
                taskData.getTaskId());
            return true;
        }

        return baseOcrService.isOcrTaskCompleted(taskData);
    }

    @Override
    public OcrResult getOcrResult(OcrTaskData taskData, OcrType ocrType, OcrExportFormat exportFormat) {
        String cacheKey = taskData.getCacheKey();
        String taskId = taskData.getTaskId();

        Optional<OcrResult> cacheResult = ocrCache.get(cacheKey);
        if (cacheResult.isPresent()) {
            logger.info("Returning OCR result from cache based on key '{}' for the task with ID '{}'", cacheKey, taskId);
            return cacheResult.get();
        }
        // A miss downloads from OCR and stores the result, so the next lookup with the same key is
        // served from the cache.
        OcrResult ocrResult = baseOcrService.getOcrResult(taskData, ocrType, exportFormat);
        ocrCache.put(cacheKey, ocrResult);
        logger.info("OCR result is put into cache with key '{}' for the task with ID '{}'", cacheKey, taskId);
        return ocrResult;
    }

    /**
     * The key is two MD5 hex digests joined by a dash, 65 characters in all. Because asMap drops
     * blank options, a language set to "" and one left null give the same key.
     */
    protected String generateCacheKey(byte[] payload, OcrConfiguration configuration) {
        String md5Payload = DigestUtils.md5Hex(payload);
        String md5Configuration = DigestUtils.md5Hex(configuration.asMap().toString());
        return String.format("%s-%s", md5Payload, md5Configuration);
    }
}
