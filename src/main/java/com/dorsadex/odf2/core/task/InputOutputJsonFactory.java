/*
 * Hands out Jackson readers and writers that all come from one static mapper, so TaskInput and
 * SingleResult read and write JSON with the same settings.
 */
package com.dorsadex.odf2.core.task;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public class InputOutputJsonFactory {

  /**
   * Unknown JSON properties are ignored instead of failing the read, and the two modules add
   * support for java.time types and JDK 8 types such as Optional.
   */
  private static final ObjectMapper jsonMapper = new ObjectMapper().configure(
      DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).registerModule(new JavaTimeModule())
      .registerModule(new Jdk8Module());

  public ObjectReader reader() {
    return jsonMapper.reader();
  }

  public ObjectWriter writer() {
    return jsonMapper.writer();
  }

}
