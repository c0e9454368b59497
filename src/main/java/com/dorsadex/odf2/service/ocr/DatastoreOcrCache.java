/*
 * Persists OCR results through a repository as one entity per cache key, with the document XML
 * link, the pages and the meta-info fields flattened into columns. Empty or null keys read as
 * absent, are ignored by invalidate and are rejected by put.
 */
package com.dorsadex.odf2.service.ocr;

import com.dorsadex.odf2.core.orm.model.internal.OcrCacheEntity;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class DatastoreOcrCache implements OcrCache {

    private final OcrCacheRepository repository;

    public DatastoreOcrCache(OcrCacheRepository repository) {
        // Fails at construction, not on first use, when no repository is given.
        this.repository = Objects.requireNonNull(repository);
    }

    @Override
    public boolean contains(String key) {
        return StringUtils.isNotEmpty(key) && repository.exists(key);
    }

    @Override
    public Optional<OcrResult> get(String key) {
        return StringUtils.isEmpty(key) ? Optional.empty() : repository.get(key).map(this::mapToOcrResult);
    }

    @Override
    public void put(String key, OcrResult ocrResult) {
        if (StringUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Cache key must not be null or empty");
        }

        // Each put stamps the current time, and createOrUpdate replaces any entity already stored
        // under the key.
        OcrCacheEntity entity = new OcrCacheEntity(key, Instant.now());
        entity.setDocumentXmlLink(ocrResult.getDocumentXmlLink());
        entity.setPages(ocrResult.getPages());

        // Without meta info the meta columns are left unset. On read, mapToOcrResult still builds
        // an OcrMetaInfo from those columns, so such a result comes back with a non-null meta-info
        // object.
        OcrMetaInfo metaInfo = ocrResult.getOcrMetaInfo();
        if (metaInfo != null) {
            entity.setMetaInfoPages(metaInfo.getPages());
            entity.setMetaInfoXmlUrl(metaInfo.getOcrXmlUrl());
        }

        repository.createOrUpdate(entity);
    }

    @Override
    public void invalidate(String key) {
        if (StringUtils.isNotEmpty(key)) {
            repository.delete(key);
        }
    }

    @Override
    public void invalidateAll() {
        repository.deleteAll();
    }

    @Override
    public long size() {
        return repository.count();
    }

    private OcrResult mapToOcrResult(OcrCacheEntity entity) {
        OcrResult ocrResult = new OcrResult();

        ocrResult.setDocumentXmlLink(entity.getDocumentXmlLink());
        ocrResult.setPages(entity.getPages());

        OcrMetaInfo metaInfo = new OcrMetaInfo(entity.getMetaInfoPages(), entity.getMetaInfoXmlUrl());
        ocrResult.setOcrMetaInfo(metaInfo);

        return ocrResult;
    }
}
