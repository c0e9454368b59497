/*
 * Maps each configuration item to the dotted property name that the Configuration item overloads
 * look up.
 */
package com.dorsadex.odf2.core.settings;

public enum OdfConfigurationItem {

    @Deprecated
    OCR_S3_BUCKET("odf.ocr.s3.bucket"),
    @Deprecated
    OCR_CACHE_ENABLED("odf.ocr.cache.enabled");

    private final String propertyName;

    OdfConfigurationItem(final String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
