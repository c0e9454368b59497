/*
 * Represents no output: isPresent returns false and there are no columns or rows, unlike an empty
 * TaskRunnerOutput, which always reports present.
 */
package com.dorsadex.odf2.core.task.output;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AbsentOutput implements OdfOutput {

  @Override
  public boolean isPresent() {
    return false;
  }

  @Override
  public Collection<String> getColumns() {
    return Collections.emptyList();
  }

  @Override
  public List<Map<String, String>> getRows() {
    return Collections.emptyList();
  }

  /**
   * Creates a new instance on each call.
   */
  static AbsentOutput get() {
    return new AbsentOutput();
  }
}
