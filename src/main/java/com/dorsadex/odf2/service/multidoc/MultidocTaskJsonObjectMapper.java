package com.dorsadex.odf2.service.multidoc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.service.multidoc.dto.FieldsBusinessDeserializer;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskField;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskSingleField;
import com.dorsadex.odf2.service.multidoc.dto.SingleFieldBusinessSerializer;

import java.io.IOException;

/**
 * {@link ObjectMapper} instance, registered only within manual task.
 *
 * <pre>
 *     There are custom serializer with business data. The aim is the manual task can process our data.
 *</pre>
 *
 * <br>
 * It needs to deem {@link com.dorsadex.odf2.service.multidoc.dto.MultidocTaskGroupField} and
 * {@link com.dorsadex.odf2.service.multidoc.dto.MultidocTaskSingleField} separate way to build a correct package for Manual Task application.
 */
public class MultidocTaskJsonObjectMapper {
    private final ObjectMapper objectMapper;

    /**
     * Single fields go through a custom serializer, and any MultidocTaskField is read by a
     * deserializer that picks single or group by JSON shape. Group fields, being lists, are
     * written as JSON arrays.
     */
    public MultidocTaskJsonObjectMapper() {
        objectMapper = new ObjectMapper();
        final SimpleModule module = new SimpleModule();
        module.addSerializer(MultidocTaskSingleField.class, new SingleFieldBusinessSerializer());
        module.addDeserializer(MultidocTaskField.class, new FieldsBusinessDeserializer());
        objectMapper.registerModule(module);
    }

    /**
     * Read failures are rethrown as OdfFrameworkException naming the target type, so callers
     * handle no checked IOException.
     */
    public <T> T parseObject(String jsonString, Class<T> objType) {
        ObjectReader objectReader = objectMapper.readerFor(objType);
        try {
            return objectReader.readValue(jsonString);
        } catch (IOException e) {
            throw new OdfFrameworkException(String.format("Can't parse json to '%s', message = '%s'", objType, e.getMessage()), e);
        }
    }

    public String writeValueAsString(Object object) {
        try {
            // Pretty printing only adds whitespace; the parsed content is the same.
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new OdfFrameworkException("Can't serialize object to string, message=" + e.getMessage(), e);
        }
    }


}
