package com.dorsadex.odf2.core.task.result;

import java.util.Map;

/**
 * Result of task execution only on one row.  Inherits all methods of parent interface.
 *
 * @see com.dorsadex.odf2.core.task.OdfSingleResultTask
 */
public interface SingleResult extends MultipleResults {

    /**
     * Get a generated row
     *
     * @return generated row
     */
    Map<String, String> getSingleRow();
}
