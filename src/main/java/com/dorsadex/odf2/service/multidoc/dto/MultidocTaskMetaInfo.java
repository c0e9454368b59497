/*
 * Holds per-document page and file reference values as four strings. Jackson reads it through the
 * builder's with methods and writes it through the getters, so the JSON names follow those method
 * names, and build checks nothing, so any of the four may be null.
 */
package com.dorsadex.odf2.service.multidoc.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.dorsadex.odf2.service.ocr.OcrMetaInfo;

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

    @Deprecated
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
         * Copies the values unchecked, so a fresh builder yields an instance with all four values
         * null, which is the default the document builder starts from.
         */
        public MultidocTaskMetaInfo build() {
            MultidocTaskMetaInfo manualTaskMetaInfo = new MultidocTaskMetaInfo();
            manualTaskMetaInfo.ocrXmlUrl = ocrXmlUrl;
            manualTaskMetaInfo.pages = pages;
            manualTaskMetaInfo.imageUrl = imageUrl;
            manualTaskMetaInfo.taggedXML = taggedXML;
            return manualTaskMetaInfo;
        }
    }
}
