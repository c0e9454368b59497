/*
 * Holds one output row as an insertion-ordered string map that callers edit in place through the
 * fluent with and without methods, which the TaskRunnerOutput setters forward to. Values can be
 * stored as JSON text through the shared Jackson writer. The row reports its keys as columns and
 * appears as a one-element row list only while it has at least one entry.
 */
package com.dorsadex.odf2.core.task.output;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.task.InputOutputJsonFactory;
import com.dorsadex.odf2.core.task.TaskInput;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.UnaryOperator;

public class SingleResult extends TaskRunnerOutput {

  protected final InputOutputJsonFactory jsonFactory = new InputOutputJsonFactory();
  protected final Map<String, String> row;

  public SingleResult() {
    this(new LinkedHashMap<>());
  }

  public SingleResult(Map<String, String> data) {
    // Copies data, so the source map, such as a TaskInput's variables, is never changed through
    // this result.
    this.row = new LinkedHashMap<>(data);
  }

  public SingleResult(TaskInput taskInput) {
    this(taskInput.getVariables());
  }

  static SingleResult of(String... keysAndValues) {
    // Rejects an odd count; for example ("a","1","b","2") gives the row {a=1, b=2}, and a repeated
    // key keeps its last value in the position where it first appeared.
    if (keysAndValues.length % 2 > 0) {
      throw new IllegalArgumentException("Expecting an even number of arguments, "
          + "but actually received " + keysAndValues.length);
    }
    SingleResult result = new SingleResult();
    for (int i = 0; i < keysAndValues.length - 1; i += 2) {
      result.setColumn(keysAndValues[i], keysAndValues[i + 1]);
    }
    return result;
  }

  static SingleResult of(Map<String, String> data) {
    return new SingleResult(data);
  }

  @Override
  public Collection<String> getColumns() {
    // The view is read-only but live, so it reflects columns added or removed later.
    return Collections.unmodifiableCollection(row.keySet());
  }

  @Override
  public List<Map<String, String>> getRows() {
    // An empty row gives an empty list, not a list holding one empty map.
    return row.isEmpty() ? Collections.emptyList() : Collections.singletonList(getSingleRow());
  }

  public Optional<String> getVariable(String name) {
    // Reads the raw value with no quote unwrapping, unlike TaskInput.
    return Optional.ofNullable(row.get(name));
  }

  @Override
  public void setColumn(String column, String value) {
    withColumn(column, value);
  }

  public SingleResult withColumn(String column, String value) {
    row.put(column, value);
    return this;
  }

  /**
   * Stores the value as serialized JSON text, so a plain string gains surrounding quotes; for
   * example abc becomes "abc".
   */
  public SingleResult withJsonColumn(String column, Object value) {
    return withColumn(column, toJson(value, config -> config));
  }

  public SingleResult withJsonColumn(String column, Object value, UnaryOperator<ObjectWriter> jsonWriterConfig) {
    return withColumn(column, toJson(value, jsonWriterConfig));
  }

  @Override
  public void removeColumn(String column) {
    withoutColumn(column);
  }

  public SingleResult withoutColumn(String column) {
    row.remove(column);
    return this;
  }

  /**
   * Returns the live map, not a copy, so changes made through it alter this result.
   */
  public Map<String, String> getSingleRow() {
    return row;
  }

  @Override
  public void clear() {
    row.clear();
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", getClass().getSimpleName() + "[", "]")
        .add("row=" + row)
        .toString();
  }

  /**
   * Serialization failures are rethrown as the unchecked OdfFrameworkException, naming the value's
   * runtime class.
   */
  private String toJson(Object value, UnaryOperator<ObjectWriter> jsonWriterConfig) {
    ObjectWriter jsonWriter = jsonWriterConfig.apply(jsonFactory.writer());
    try {
      return jsonWriter.writeValueAsString(value);
    } catch (JsonProcessingException exception) {
      throw new OdfFrameworkException(
          String.format("Error occurred while serializing to JSON from %s", value.getClass()), exception);
    }
  }
}
