/*
 * Holds a task's input variables as an unmodifiable, insertion-ordered string map and reads them
 * either as raw strings or as JSON bound to a type. Every lookup goes through internalGetVariable,
 * which strips surrounding double quotes when the schema-based flag variable equals "true".
 * Required lookups throw IllegalStateException when the name is absent, and JSON read failures are
 * rethrown as IllegalArgumentException.
 */
package com.dorsadex.odf2.core.task;

import com.fasterxml.jackson.databind.ObjectReader;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.webharvest.TaskVariable;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import org.apache.commons.lang3.StringUtils;

public class TaskInput {

  private final Map<String, String> data;
  private final InputOutputJsonFactory jsonFactory = new InputOutputJsonFactory();

  public TaskInput(Map<String, String> data) {
    // Copies the map before wrapping it, so later changes to the caller's map are not seen here.
    this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
  }

  public Map<String, String> getVariables() {
    return this.data;
  }

  /**
   * An absent name and a name mapped to null both give an empty Optional. Example: with the schema
   * flag set, a stored value "abc" in quotes comes back as abc; without the flag the quotes stay.
   */
  private Optional<String> internalGetVariable(String name) {
    return Optional.ofNullable(data.get(name))
        .map(value -> {
          // Variables are wrapped with quotes when received from a schema-based task. Need to be unwrapped.
          if (Objects.equals(data.get(TaskVariable.SYS_SCHEMA_BASED_DATA.toString()), "true")) {
            return StringUtils.unwrap(value, '"');
          } else {
            return value;
          }
        });
  }

  private String internalGetRequiredVariable(String name) {
    return internalGetVariable(name)
        .orElseThrow(() -> new IllegalStateException(String.format("Task input does not contain '%s' variable", name)));
  }

  public Optional<String> getVariable(TaskVariable variable) {
    return internalGetVariable(variable.toString());
  }

  public Optional<String> getVariable(String name) {
    return internalGetVariable(name);
  }

  /**
   * An empty Optional means only that the variable is missing; a present but malformed value
   * throws IllegalArgumentException instead of giving an empty result.
   */
  public <T> Optional<T> getVariable(String name, Class<T> type) {
    return internalGetVariable(name)
        .map(value -> readJsonValue(value, type, config -> config));
  }

  /**
   * jsonReaderConfig receives the default reader and returns the reader that is actually used, for
   * example one with extra features enabled.
   */
  public <T> Optional<T> getVariable(String name, Class<T> type, UnaryOperator<ObjectReader> jsonReaderConfig) {
    return internalGetVariable(name)
        .map(value -> readJsonValue(value, type, jsonReaderConfig));
  }

  public String getRequiredVariable(TaskVariable variable) {
    return internalGetRequiredVariable(variable.toString());
  }

  public String getRequiredVariable(String name) {
    return internalGetRequiredVariable(name);
  }

  public <T> T getRequiredVariable(String name, Class<T> type) {
    return readJsonValue(internalGetRequiredVariable(name), type, config -> config);
  }

  public <T> T getRequiredVariable(String name, Class<T> type, UnaryOperator<ObjectReader> jsonReaderConfig) {
    return readJsonValue(internalGetRequiredVariable(name), type, jsonReaderConfig);
  }

  /**
   * Wraps a copy of the raw data, so quotes on schema-based input are not stripped here.
   */
  public SingleResult asResult() {
    return OdfOutput.result(data);
  }

  /**
   * The config operator is applied to a fresh default reader on each call, and Jackson readers are
   * immutable, so one call's configuration does not carry over to later calls.
   */
  private <T> T readJsonValue(String json, Class<T> type, UnaryOperator<ObjectReader> jsonReaderConfig) {
    ObjectReader jsonReader = jsonReaderConfig.apply(jsonFactory.reader());
    try {
      return jsonReader.readValue(json, type);
    } catch (IOException exception) {
      throw new IllegalArgumentException(String.format("Error occurred while deserializing JSON to %s", type),
          exception);
    }
  }
}
