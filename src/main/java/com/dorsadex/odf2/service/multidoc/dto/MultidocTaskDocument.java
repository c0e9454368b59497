/*
 * Models one document of the package: identifiers, text links, page meta info and extracted
 * fields, named in JSON by the snake_case names in the annotations. Construction goes only through
 * ManualTaskDocBuilder, which Jackson also uses on read, matching JSON names to the builder's
 * annotated fields. Extracted field values are read by the mapper's custom deserializer, which
 * turns a JSON string into a single field and an array into a group field, and single fields are
 * written by its custom serializer.
 */
package com.dorsadex.odf2.service.multidoc.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Class represents a document in the multidocument manual task.
 *
 * <pre>
 * Every document MUST be in the format of the JSON document described below:
 *   {
 *         "doc_id": "1",
 *         "doc_name": "Test Invoice 01",
 *         "doc_type": "Invoice",
 *         "meta_info_json": {
 *           "pages": 1,
 *           "ocr_xml_url": "MTAFilerNew/Invoices/INV001.xml",
 *           "image_url": "MTAFilerNew/Invoices/INV001.tif"
 *         },
 *         "doc_extracted_fields": {
 *             "INVOICE_NUMBER": "001",
 *             "PART_NUMBER": [{"A": "B"}],
 *             "received_date": "12/25/2017"
 *         },
 *         "doc_original_link": "MTAFilerNew/Invoices/INV001.pdf",
 *         "doc_text": "MTAFilerNew/Invoices/INV001.pdf.txt",
 *         "doc_tagged_text": "TAG: address\t"
 *     }
 * </pre>
 */
@JsonDeserialize(builder = MultidocTaskDocument.ManualTaskDocBuilder.class)
public final class MultidocTaskDocument {

    @JsonProperty("doc_id")
    private String documentId;

    @JsonProperty("doc_name")
    private String documentName;

    @JsonProperty("doc_type")
    private String documentType;

    @JsonProperty("doc_text")
    private String textLink;

    @JsonProperty("doc_tagged_text")
    private String taggedText;

    @JsonProperty("doc_original_link")
    private String originalDocumentLink;

    @JsonProperty("meta_info_json")
    private MultidocTaskMetaInfo manualTaskMetaInfo;

    /**
     * This default is always overwritten in build by the builder's map.
     */
    @JsonProperty("doc_extracted_fields")
    private Map<String, MultidocTaskField> extractedFields = new HashMap<>();

    private MultidocTaskDocument() {
    }

    public static ManualTaskDocBuilder builder() {
        return new ManualTaskDocBuilder();
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getTextLink() {
        return textLink;
    }

    public String getOriginalDocumentLink() {
        return originalDocumentLink;
    }

    public String getTaggedText() {
        return taggedText;
    }

    public String getDocumentType() {
        return documentType;
    }

    public MultidocTaskMetaInfo getManualTaskMetaInfo() {
        return manualTaskMetaInfo;
    }

    /**
     * Returns the stored map itself, so a caller that changes it changes this document.
     */
    public Map<String, MultidocTaskField> getExtractedFields() {
        return extractedFields;
    }

    @JsonPOJOBuilder
    public static final class ManualTaskDocBuilder {
        @JsonProperty("doc_id")
        private String docId;
        @JsonProperty("doc_original_link")
        private String originalDocLink;
        @JsonProperty("doc_name")
        private String docName;
        @JsonProperty("doc_type")
        private String docType;
        /**
         * Defaults to an empty meta info, so a document built without withManualTaskMetaInfo still
         * passes the null check in build.
         */
        @JsonProperty("meta_info_json")
        private MultidocTaskMetaInfo taskMetaInfo = MultidocTaskMetaInfo.newBuilder().build();
        /**
         * Mutable map that both withExtractedField overloads put into; a second put under the same
         * name replaces the earlier value.
         */
        @JsonProperty("doc_extracted_fields")
        private Map<String, MultidocTaskField> extractedFields = new HashMap<>();
        @JsonProperty("doc_text")
        private String docTextLink;
        @JsonProperty("doc_tagged_text")
        private String docTaggedText;

        private ManualTaskDocBuilder() {
        }

        public ManualTaskDocBuilder withDocumentId(String documentId) {
            this.docId = documentId;
            return this;
        }

        public ManualTaskDocBuilder withDocumentName(String documentName) {
            this.docName = documentName;
            return this;
        }

        public ManualTaskDocBuilder withDocumentType(String documentType) {
            this.docType = documentType;
            return this;
        }

        public ManualTaskDocBuilder withManualTaskMetaInfo(MultidocTaskMetaInfo manualTaskMetaInfo) {
            this.taskMetaInfo = manualTaskMetaInfo;
            return this;
        }

        /**
         * Replaces the whole map, dropping fields added before; later withExtractedField calls
         * then put into the caller's map, and null makes build throw.
         */
        public ManualTaskDocBuilder withExtractedFields(Map<String, MultidocTaskField> extractedFields) {
            this.extractedFields = extractedFields;
            return this;
        }

        public ManualTaskDocBuilder withTaggedText(String taggedText) {
            this.docTaggedText = taggedText;
            return this;
        }

        /**
         * Stores a single field, the same type the deserializer produces when it reads a JSON
         * string value back.
         */
        public ManualTaskDocBuilder withExtractedField(String fieldName, String fieldValue) {
            this.extractedFields.put(fieldName, MultidocTaskField.of(fieldValue));
            return this;
        }

        /**
         * Copies the rows into a new group field, so later changes to the passed list do not reach
         * the document; each map is one row, as in the PART_NUMBER example where [{"A": "B"}] is
         * one row with caption A.
         */
        public ManualTaskDocBuilder withExtractedField(String fieldName, List<Map<String, MultidocTaskSingleField>> fieldValue) {
            this.extractedFields.put(fieldName, MultidocTaskField.of(fieldValue));
            return this;
        }

        public ManualTaskDocBuilder withTextLink(String textLink) {
            this.docTextLink = textLink;
            return this;
        }

        public ManualTaskDocBuilder withOriginalDocumentLink(String originalDocumentLink) {
            this.originalDocLink = originalDocumentLink;
            return this;
        }

        /**
         * Throws NullPointerException when id, name, type, meta info or field map is null; tagged
         * text, text link and original link are copied as they are and may be null. The document
         * receives the builder's map itself, so two documents built from one builder share one
         * field map.
         */
        public MultidocTaskDocument build() {
            MultidocTaskDocument manualTaskDoc = new MultidocTaskDocument();
            manualTaskDoc.documentId = Objects.requireNonNull(this.docId);
            manualTaskDoc.documentName = Objects.requireNonNull(this.docName);
            manualTaskDoc.documentType = Objects.requireNonNull(this.docType);
            manualTaskDoc.manualTaskMetaInfo = Objects.requireNonNull(this.taskMetaInfo);
            manualTaskDoc.taggedText = docTaggedText;
            manualTaskDoc.extractedFields = Objects.requireNonNull(this.extractedFields);
            manualTaskDoc.textLink = this.docTextLink;
            manualTaskDoc.originalDocumentLink = this.originalDocLink;

            return manualTaskDoc;
        }
    }
}
