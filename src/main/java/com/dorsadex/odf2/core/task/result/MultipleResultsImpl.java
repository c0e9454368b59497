/*
 * Multi-row task result backed by the given list of rows, which is stored and returned as is.
 */
package com.dorsadex.odf2.core.task.result;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

final class MultipleResultsImpl implements MultipleResults {
    private final List<Map<String, String>> rows;

    MultipleResultsImpl(List<Map<String, String>> rows) {
        this.rows = rows;
    }

    @Override
    public Collection<String> getColumns() {
        // Columns are the union of keys across all rows, with duplicates removed; for example rows
        // with keys {a,b} and {b,c} give {a,b,c}, in no guaranteed order.
        return rows.stream()
                .map(Map::keySet)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    @Override
    public List<Map<String, String>> getRows() {
        return rows;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", MultipleResultsImpl.class.getSimpleName() + "[", "]")
                .add("rows=" + rows)
                .toString();
    }
}
