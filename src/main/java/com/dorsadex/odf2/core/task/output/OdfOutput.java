/*
 * Common view of task output as a collection of columns and a list of row maps, plus factory
 * shortcuts: result builds single-row output, results combines several single results, and absent
 * gives output that reports not present.
 */
package com.dorsadex.odf2.core.task.output;

import com.dorsadex.odf2.core.task.TaskInput;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OdfOutput {

  boolean isPresent();

  Collection<String> getColumns();

  List<Map<String, String>> getRows();

  static MultipleResults results(SingleResult... rows) {
    return MultipleResults.of(rows);
  }

  static SingleResult result(String... keysAndValues) {
    return SingleResult.of(keysAndValues);
  }

  static SingleResult result(Map<String, String> data) {
    return SingleResult.of(data);
  }

  /**
   * Copies the task's raw variables, without the quote stripping that TaskInput applies on lookup.
   */
  static SingleResult result(TaskInput taskInput) {
    return result(taskInput.getVariables());
  }

  static AbsentOutput absent() {
    return AbsentOutput.get();
  }

}
