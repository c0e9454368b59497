/*
 * Collects a task's output: named column values kept in insertion order, plus the names of
 * TaskVariables to remove, each stored as the variable's toString().
 */
package com.dorsadex.odf2.core.webharvest;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TaskOutput {
    private final Map<String, String> columns = new LinkedHashMap<>();
    private final Set<String> variablesToRemove = new HashSet<>();

    /**
     * Setting an existing name replaces its value but keeps its first position, as LinkedHashMap
     * does.
     */
    public void setColumn(String name, String value) {
        columns.put(name, value);
    }

    public Map<String, String> getColumns() {
        return Collections.unmodifiableMap(columns);
    }

    public void markVariableForRemoval(TaskVariable variable) {
        variablesToRemove.add(variable.toString());
    }

    public Set<String> getVariablesToRemove() {
        return variablesToRemove;
    }
}
