package com.dorsadex.odf2.service.multidoc.dto;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dorsadex.odf2.core.OdfFrameworkException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link StdDeserializer} to deserialize {@code String} values from document fields into one of {@link MultidocTaskField}s.
 * <p>
 * Deserialization rules are based on the content of {@link JsonNode}:
 *
 * <ul>
 * <li>if {@code JsonNode} is a string value, it's converted to instance of {@link MultidocTaskSingleField}</li>
 * <li>if {@code JsonNode} is an array, it's converted to instance of {@link MultidocTaskGroupField}</li>
 * </ul>
 * <br>
 */
public class FieldsBusinessDeserializer extends StdDeserializer<MultidocTaskField> {

    public FieldsBusinessDeserializer() {
        // The base class records Map as the handled type; the value returned is always a
        // MultidocTaskField.
        super(Map.class);
    }

    @Override
    public MultidocTaskField deserialize(final JsonParser jp, final DeserializationContext ctxt) {
        try {
            JsonNode node = jp.getCodec().readTree(jp);
            // Arrays become group fields; every other node becomes a single field through asText,
            // so 12 gives "12" and an object gives an empty string.
            if (node.isArray()) {
                return getGroupField((ArrayNode) node);
            } else {
                return MultidocTaskField.of(node.asText());
            }
        } catch (IOException e) {
            throw new OdfFrameworkException("Cannot deserialize Json to field", e);
        }
    }

    private MultidocTaskField getGroupField(ArrayNode groupFieldJsonArray) {
        MultidocTaskGroupField groupField = new MultidocTaskGroupField();
        for (JsonNode groupEntryJsonNode : groupFieldJsonArray) {
            // Each array element must be a JSON object; any other element throws
            // ClassCastException.
            Map<String, MultidocTaskSingleField> groupEntry = getGroupEntry((ObjectNode) groupEntryJsonNode);
            groupField.add(groupEntry);
        }

        return MultidocTaskField.of(groupField);
    }

    private Map<String, MultidocTaskSingleField> getGroupEntry(ObjectNode groupEntryJsonNode) {
        // LinkedHashMap keeps each entry's keys in JSON order. Nested values inside an entry are
        // reduced to text, so an object value becomes an empty string.
        Map<String, MultidocTaskSingleField> groupEntry = new LinkedHashMap<>();
        groupEntryJsonNode.fields().forEachRemaining(fieldValuePair -> {
            groupEntry.put(fieldValuePair.getKey(), MultidocTaskField.of(fieldValuePair.getValue().asText()));
        });
        return groupEntry;
    }
}
