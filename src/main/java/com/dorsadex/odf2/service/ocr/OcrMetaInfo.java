/*
 * Carries an OCR result's pages as text and an OCR XML URL; the no-argument constructor leaves
 * both null.
 */
package com.dorsadex.odf2.service.ocr;

public class OcrMetaInfo {
    private String pages;
    private String ocrXmlUrl;

    public OcrMetaInfo() {
    }

    public OcrMetaInfo(String pages, String ocrXmlUrl) {
        this.pages = pages;
        this.ocrXmlUrl = ocrXmlUrl;
    }

    public String getPages() {
        return pages;
    }

    public String getOcrXmlUrl() {
        return ocrXmlUrl;
    }
}
