/*
 * Base for output that always reports present and can be edited in place by clearing it or by
 * setting and removing a column.
 */
package com.dorsadex.odf2.core.task.output;

public abstract class TaskRunnerOutput implements OdfOutput {

  @Override
  public final boolean isPresent() {
    return true;
  }

  public abstract void clear();

  public abstract void setColumn(String column, String value);

  public abstract void removeColumn(String column);

}
