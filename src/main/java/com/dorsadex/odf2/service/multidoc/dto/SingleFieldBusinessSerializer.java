/*
 * Jackson serializer that writes a MultidocTaskSingleField as a bare JSON string, taken from
 * getValueAsString, instead of as an object with properties.
 */
package com.dorsadex.odf2.service.multidoc.dto;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class SingleFieldBusinessSerializer extends StdSerializer<MultidocTaskSingleField> {

	protected SingleFieldBusinessSerializer(Class<MultidocTaskSingleField> t) {
		super(t);
	}

	public SingleFieldBusinessSerializer() {
		// Jackson needs a public no-argument constructor to create a serializer by reflection; the
		// handled type passed to StdSerializer is left null here.
		this(null);
	}

	@Override
	public void serialize(
			MultidocTaskSingleField value,
			JsonGenerator jgen,
			SerializerProvider provider) throws IOException {

		jgen.writeString(value.getValueAsString());
	}
}
