/*
 * Holds the package sent to the manual task app and read back from it: a transaction id, task meta
 * and a document list. Instances come only from the builder, which Jackson also uses on read, so a
 * JSON without meta or docs falls back to the builder's empty defaults, while a missing id makes
 * build throw.
 */
package com.dorsadex.odf2.service.multidoc.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represent data related to manual task and sent for display in MTA. It contains task meta, id, and a list of documents to show.
 */
@JsonDeserialize(builder = MultidocTaskData.ManualTaskDataBuilder.class)
public class MultidocTaskData {
    private String id;

    @JsonProperty("meta")
    private MultidocTaskMeta meta;

    @JsonProperty("docs")
    private List<MultidocTaskDocument> docs;

    private MultidocTaskData() {
    }

    public static ManualTaskDataBuilder builder() {
        return new ManualTaskDataBuilder();
    }

    public String getId() {
        return id;
    }

    public List<MultidocTaskDocument> getDocs() {
        return docs;
    }

    public MultidocTaskMeta getMeta() {
        return meta;
    }

    @JsonPOJOBuilder
    public static class ManualTaskDataBuilder {
        private String id;
        @JsonProperty("meta")
        private MultidocTaskMeta meta = MultidocTaskMeta.builder().build();
        @JsonProperty("docs")
        private List<MultidocTaskDocument> docs = new ArrayList<>();


        public ManualTaskDataBuilder withId(String id) {
            this.id = id;
            return this;
        }

        /**
         * Replaces the meta wholesale; passing null makes build throw.
         */
        public ManualTaskDataBuilder withTaskMetadata(MultidocTaskMeta taskMetadata) {
            this.meta = taskMetadata;
            return this;
        }

        public ManualTaskDataBuilder withDocument(MultidocTaskDocument document) {
            this.docs.add(document);
            return this;
        }

        public ManualTaskDataBuilder withDocuments(List<MultidocTaskDocument> documents) {
            this.docs.addAll(documents);
            return this;
        }

        /**
         * Each build makes a new instance but hands it the builder's own list, so documents added
         * to the builder afterwards also appear in data already built.
         */
        public MultidocTaskData build() {
            MultidocTaskData data = new MultidocTaskData();
            // The id has no default and must come from withId; the input provider sets it to the
            // current transaction id just before building.
            data.id = Objects.requireNonNull(id);
            data.meta = Objects.requireNonNull(meta);
            data.docs = Objects.requireNonNull(docs);
            return data;
        }
    }

}
