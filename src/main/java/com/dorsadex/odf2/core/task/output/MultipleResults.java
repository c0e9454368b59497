/*
 * Collects many rows of string columns and keeps a separate insertion-ordered set of every column
 * name seen. Rows arrive through addRow, addAll or the stream collector, and each row is copied,
 * so later changes to the source result do not alter these rows.
 */
package com.dorsadex.odf2.core.task.output;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collector;
import java.util.stream.Stream;

public final class MultipleResults extends TaskRunnerOutput {

  private final List<Map<String, String>> rows = new ArrayList<>();
  /**
   * Can list columns that no current row holds, because clear empties only the rows and addRow may
   * add rows with different keys.
   */
  private final Set<String> columns = new LinkedHashSet<>();

  @Override
  public Collection<String> getColumns() {
    return columns;
  }

  @Override
  public List<Map<String, String>> getRows() {
    return rows;
  }

  @Override
  public void setColumn(String column, String value) {
    // Setting a column on an empty result first creates one row, so the value is not dropped;
    // otherwise every existing row gets the same value.
    if (rows.isEmpty()) {
      rows.add(new LinkedHashMap<>());
    }
    rows.forEach(row -> row.put(column, value));
    columns.add(column);
  }

  @Override
  public void removeColumn(String column) {
    rows.forEach(row -> row.remove(column));
    columns.remove(column);
  }

  @Override
  public void clear() {
    rows.clear();
  }

  public boolean hasRows() {
    return !rows.isEmpty();
  }

  public MultipleResults addRow(SingleResult row) {
    rows.add(new LinkedHashMap<>(row.getSingleRow()));
    columns.addAll(row.getColumns());
    return this;
  }

  public void addAll(MultipleResults other) {
    // Rows are copied one by one, so the merged result shares no maps with other.
    other.rows.forEach(row -> rows.add(new LinkedHashMap<>(row)));
    columns.addAll(other.columns);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", MultipleResults.class.getSimpleName() + "[", "]")
        .add("rows=" + rows)
        .toString();
  }

  /**
   * Accumulates with addRow and, for parallel streams, merges partial results by appending the
   * right side to the left; IDENTITY_FINISH means the container itself is the final result.
   */
  public static Collector<SingleResult, MultipleResults, MultipleResults> toMultipleResults() {
    return Collector.of(
        MultipleResults::new, MultipleResults::addRow,
        (left, right) -> {
          left.addAll(right);
          return left;
        },
        Collector.Characteristics.IDENTITY_FINISH);
  }

  public static MultipleResults of(SingleResult... results) {
    return Arrays.stream(results)
        .collect(toMultipleResults());
  }

  public Stream<Map<String, String>> stream() {
    return rows.stream();
  }
}
