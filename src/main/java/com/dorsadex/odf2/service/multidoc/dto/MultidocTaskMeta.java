/*
 * Carries task-level answers for the whole package, written as a global_answers object of string
 * keys and values. Instances come from the builder, which Jackson also uses on read; a setter also
 * exists, so the map can be replaced after build.
 */
package com.dorsadex.odf2.service.multidoc.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Class represents general details about the manual task. Should be included into the package when it is sent to the manual task.
 *
 * <pre>
 * <code>
 * {
 *      "meta": {
 *           "global_answers": {
 *               "task_answer": "ANSWER",
 *               "task_question": "Enter Category",
 *               "task_expected_answers": ["Answer1", "Answer2"],
 *               "task_custom_field": "AA"
 *           }
 *       }
 * }
 * </code>
 * </pre>
 */
@JsonDeserialize(builder = MultidocTaskMeta.MultiDocumentManualTaskMetaBuilder.class)
public class MultidocTaskMeta {
    @JsonProperty("global_answers")
    private Map<String, String> globalAnswers = new HashMap<>();

    private MultidocTaskMeta() {
    }

    public static MultiDocumentManualTaskMetaBuilder builder() {
        return new MultiDocumentManualTaskMetaBuilder();
    }

    public Map<String, String> getGlobalAnswers() {
        return globalAnswers;
    }

    /**
     * Accepts null without a check, unlike build, which rejects a null map.
     */
    public void setGlobalAnswers(Map<String, String> globalAnswers) {
        this.globalAnswers = globalAnswers;
    }

    @JsonPOJOBuilder
    public static class MultiDocumentManualTaskMetaBuilder {
        /**
         * Starts empty, so a meta built with no answers has an empty global_answers map.
         */
        @JsonProperty("global_answers")
        private Map<String, String> globalAnswers = new HashMap<>();

        private MultiDocumentManualTaskMetaBuilder() {
        }

        /**
         * Puts into the current map, so a repeated key overwrites the earlier value, and after
         * withGlobalAnswers the put goes into the caller's map.
         */
        public MultiDocumentManualTaskMetaBuilder withGlobalAnswer(String answerKey, String value) {
            this.globalAnswers.put(answerKey, value);
            return this;
        }

        /**
         * Replaces the whole map, dropping answers added before; null makes build throw.
         */
        public MultiDocumentManualTaskMetaBuilder withGlobalAnswers(Map<String, String> globalAnswers) {
            this.globalAnswers = globalAnswers;
            return this;
        }

        public MultidocTaskMeta build() {
            MultidocTaskMeta meta = new MultidocTaskMeta();
            // The built meta shares the builder's map, so later withGlobalAnswer calls on the same
            // builder also show in metas already built.
            meta.globalAnswers = Objects.requireNonNull(this.globalAnswers);
            return meta;
        }
    }

}
