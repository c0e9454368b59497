/*
 * Serializes a MultidocTaskSingleField as a bare JSON string taken from getValueAsString, not as
 * an object with fields.
 */
package com.dorsadex.odf2.core.webharvest.service.multidoc.dto;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class SingleFieldBusinessSerializer extends StdSerializer<MultidocTaskSingleField> {

    protected SingleFieldBusinessSerializer(Class<MultidocTaskSingleField> t) {
        super(t);
    }

    /**
     * The public no-argument constructor lets Jackson instantiate the serializer itself; the
     * handled type is passed as null.
     */
    public SingleFieldBusinessSerializer() {
        this(null);
    }

    @Override
    public void serialize(MultidocTaskSingleField value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeString(value.getValueAsString());
    }
}
