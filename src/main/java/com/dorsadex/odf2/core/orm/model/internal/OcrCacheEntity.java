/*
 * Maps one cached OCR result in the ocr_cache table, keyed directly by its cache key, which is the
 * table's primary id. Unlike the other entities it does not extend OdfEntity, so that key is its
 * only identity. Creation time is kept as an ISO-8601 string and comes back as Instant.MIN when it
 * was never set.
 */
package com.dorsadex.odf2.core.orm.model.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.Instant;
import java.util.Objects;

@DatabaseTable(tableName = "ocr_cache")
public class OcrCacheEntity {

    public static final String CACHE_KEY_COLUMN = "cache_key";
    public static final String DOCUMENT_XML_LINK_COLUMN = "document_xml_link";
    public static final String PAGES_COLUMN = "pages";
    public static final String META_INFO_PAGES_COLUMN = "meta_info_pages";
    public static final String META_INFO_XML_URL_COLUMN = "meta_info_xml_url";
    public static final String CREATION_TIME_COLUMN = "creation_time";

    /**
     * Being the id column, the key must be unique per row; changing it through setKey makes the
     * entity refer to a different row.
     */
    @DatabaseField(columnName = CACHE_KEY_COLUMN, id = true, canBeNull = false)
    private String key;

    @DatabaseField(columnName = DOCUMENT_XML_LINK_COLUMN)
    private String documentXmlLink;

    @DatabaseField(columnName = PAGES_COLUMN)
    private int pages;

    @DatabaseField(columnName = META_INFO_PAGES_COLUMN)
    private String metaInfoPages;

    @DatabaseField(columnName = META_INFO_XML_URL_COLUMN)
    private String metaInfoXmlUrl;

    @DatabaseField(columnName = CREATION_TIME_COLUMN)
    private String creationTime;

    public OcrCacheEntity() {
    }

    /**
     * A null key fails the requireNonNull check and a null creation time throws on toString; the
     * link, page and meta info fields stay unset until their setters are called.
     */
    public OcrCacheEntity(String key, Instant creationTime) {
        this.key = Objects.requireNonNull(key);
        this.creationTime = creationTime.toString();
    }

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getDocumentXmlLink() {
        return documentXmlLink;
    }

    public void setDocumentXmlLink(final String documentXmlLink) {
        this.documentXmlLink = documentXmlLink;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getMetaInfoPages() {
        return metaInfoPages;
    }

    public void setMetaInfoPages(final String metaInfoPages) {
        this.metaInfoPages = metaInfoPages;
    }

    public String getMetaInfoXmlUrl() {
        return metaInfoXmlUrl;
    }

    public void setMetaInfoXmlUrl(final String metaInfoXmlUrl) {
        this.metaInfoXmlUrl = metaInfoXmlUrl;
    }

    public Instant getCreationTime() {
        return creationTime == null ? Instant.MIN : Instant.parse(creationTime);
    }

    /**
     * Null is not accepted here either, since toString is called on the argument.
     */
    public void setCreationTime(Instant creationTime) {
        this.creationTime = creationTime.toString();
    }
}
