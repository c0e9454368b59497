/*
 * Mutable holder for an OCR outcome: meta info, a document XML link and a page count. Until the
 * setters run, getters return null or zero.
 */
package com.dorsadex.odf2.service.ocr;

public class OcrResult {
    private OcrMetaInfo ocrMetaInfo;
    private String documentXmlLink;
    private int pages;

    public OcrMetaInfo getOcrMetaInfo() {
        return ocrMetaInfo;
    }

    public void setOcrMetaInfo(OcrMetaInfo ocrMetaInfo) {
        this.ocrMetaInfo = ocrMetaInfo;
    }

    public String getDocumentXmlLink() {
        return documentXmlLink;
    }

    public void setDocumentXmlLink(String documentXmlLink) {
        this.documentXmlLink = documentXmlLink;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
