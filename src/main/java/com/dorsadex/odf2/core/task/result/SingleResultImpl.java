/*
 * One-row task result that keeps its own insertion-ordered copy of the given map, so later changes
 * to the caller's map do not reach it.
 */
package com.dorsadex.odf2.core.task.result;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

final class SingleResultImpl implements SingleResult {
    private final Map<String, String> row;

    SingleResultImpl(Map<String, String> data) {
        this.row = new LinkedHashMap<>(data);
    }

    @Override
    public Collection<String> getColumns() {
        // Read-only view of the row's keys, in insertion order.
        return Collections.unmodifiableCollection(row.keySet());
    }

    @Override
    public List<Map<String, String>> getRows() {
        // An empty row counts as no rows at all, so TaskResult.empty() reports an empty list
        // rather than a list holding one empty map.
        return row.isEmpty()
                ? Collections.emptyList()
                : Collections.singletonList(getSingleRow());
    }

    @Override
    public Map<String, String> getSingleRow() {
        return row;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", SingleResultImpl.class.getSimpleName() + "[", "]")
                .add("row=" + row)
                .toString();
    }
}
