/*
 * Represents a group field as a list of rows, each a map from caption name to single field; being
 * an ArrayList, it is written as a JSON array of objects, the shape the deserializer turns back
 * into this type. Builder collects rows, and GroupBuilder fills one row before add hands it to the
 * parent.
 */
package com.dorsadex.odf2.service.multidoc.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MultidocTaskGroupField extends ArrayList<Map<String, MultidocTaskSingleField>> implements MultidocTaskField {
    @Override
    public String getValueAsString() {
        // Renders through ArrayList's toString, so the text depends on each single field's own
        // toString.
        return Objects.toString(this);
    }

    @Override
    public List<Map<String, MultidocTaskSingleField>> getChildren() {
        return this;
    }

    @Override
    public boolean hasChildren() {
        // A group with no rows reports no children although it is still a group field.
        return !this.isEmpty();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final List<Map<String, MultidocTaskSingleField>> fields = new ArrayList<>();

        public GroupBuilder withGroupOfFields() {
            return new GroupBuilder(this);
        }

        public Builder withFields(Map<String, MultidocTaskSingleField> fields) {
            this.fields.add(fields);
            return this;
        }

        public MultidocTaskGroupField build() {
            MultidocTaskGroupField groupField = new MultidocTaskGroupField();
            groupField.addAll(fields);
            return groupField;
        }
    }

    public static class GroupBuilder {
        /**
         * A HashMap, so captions within a row lose insertion order, unlike rows read by the
         * deserializer, which keeps order with a LinkedHashMap.
         */
        private final Map<String, MultidocTaskSingleField> fields = new HashMap<>();
        private final Builder parentBuilder;

        public GroupBuilder(Builder parentBuilder) {
            this.parentBuilder = parentBuilder;
        }

        public GroupBuilder singleField(String fieldName, String fieldValue) {
            fields.put(fieldName, MultidocTaskField.of(fieldValue));
            return this;
        }

        /**
         * Passes this builder's map itself, so calling add twice, or adding captions after add,
         * changes a row already in the parent.
         */
        public Builder add() {
            return parentBuilder.withFields(fields);
        }
    }
}
