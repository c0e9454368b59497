/*
 * Static factories for task results: an empty single result, a single result copied from one row,
 * or a multi-row result built from the single row of each given result, in iteration order.
 */
package com.dorsadex.odf2.core.task.result;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

public final class TaskResult {
    private TaskResult() {
    }

    public static SingleResult empty() {
        return new SingleResultImpl(Collections.emptyMap());
    }

    public static MultipleResults of(Collection<SingleResult> singleResults) {
        return new MultipleResultsImpl(singleResults.stream()
                .map(SingleResult::getSingleRow)
                .collect(Collectors.toList()));
    }

    public static SingleResult of(Map<String, String> row) {
        return new SingleResultImpl(row);
    }
}
