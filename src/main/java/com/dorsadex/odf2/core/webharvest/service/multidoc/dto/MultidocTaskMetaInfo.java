/*
 * Immutable value holding page info, an OCR XML URL, an image URL and tagged XML as strings.
 * Instances come only from the nested builder, which is filled by hand, seeded from an
 * OcrMetaInfo, or driven by Jackson during JSON deserialization.
 */
package com.dorsadex.odf2.core.webharvest.service.multidoc.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrMetaInfo;

@JsonDeserialize(builder = MultidocTaskMetaInfo.ManualTaskMetaInfoBuilder.class)
public final class MultidocTaskMetaInfo {

    private String pages;
    private String ocrXmlUrl;
    private String imageUrl;
    private String taggedXML;

    private MultidocTaskMetaInfo() {

    }

    public static ManualTaskMetaInfoBuilder newBuilder() {
        return new ManualTaskMetaInfoBuilder();
    }

    /**
     * Seeds only the OCR XML URL and pages; image URL and tagged XML stay null until set. A null
     * argument throws NullPointerException.
     */
    public static ManualTaskMetaInfoBuilder newBuilder(OcrMetaInfo ocrMetaInfo) {
        return newBuilder()
                .withOcrXmlUrl(ocrMetaInfo.getOcrXmlUrl())
                .withPages(ocrMetaInfo.getPages());
    }

    public String getPages() {
        return pages;
    }

    public String getOcrXmlUrl() {
        return ocrXmlUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTaggedXML() {
        return taggedXML;
    }

    @JsonPOJOBuilder
    public static final class ManualTaskMetaInfoBuilder {
        private String pages;
        private String ocrXmlUrl;
        private String imageUrl;
        private String taggedXML;

        private ManualTaskMetaInfoBuilder() {

        }

        public ManualTaskMetaInfoBuilder withPages(String pages) {
            this.pages = pages;
            return this;
        }

        public ManualTaskMetaInfoBuilder withOcrXmlUrl(String ocrXmlUrl) {
            this.ocrXmlUrl = ocrXmlUrl;
            return this;
        }

        public ManualTaskMetaInfoBuilder withImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ManualTaskMetaInfoBuilder withTaggedXML(String taggedXML) {
            this.taggedXML = taggedXML;
            return this;
        }

        /**
         * Copies the builder's current values into a new instance. One builder can therefore
         * produce several objects, and later with-calls do not change objects already built.
         */
        public MultidocTaskMetaInfo build() {
            MultidocTaskMetaInfo manualTaskMetaInfo = new MultidocTaskMetaInfo();
            manualTaskMetaInfo.ocrXmlUrl = this.ocrXmlUrl;
            manualTaskMetaInfo.pages = this.pages;
            manualTaskMetaInfo.imageUrl = this.imageUrl;
            manualTaskMetaInfo.taggedXML = this.taggedXML;
            return manualTaskMetaInfo;
        }
    }
}
