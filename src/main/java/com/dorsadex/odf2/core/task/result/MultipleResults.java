package com.dorsadex.odf2.core.task.result;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Result of task execution on multiple rows
 *
 * @see com.dorsadex.odf2.core.task.OdfSingleResultTask as example of tasks that return a single row.
 */
public interface MultipleResults {

    /**
     * Get available result columns
     *
     * @return list of all columns from all rows.
     */
    Collection<String> getColumns();

    /**
     * Get list of rows
     *
     * @return list of rows
     */
    List<Map<String, String>> getRows();
}
