/*
 * Reads task input values as strings from a BindingReader, taking either a TaskVariable, whose
 * toString() is used as the binding name, or a raw name.
 */
package com.dorsadex.odf2.core.webharvest;

import java.util.Optional;

public class TaskInput {
    private final BindingReader bindingReader;

    public TaskInput(BindingReader bindingReader) {
        this.bindingReader = bindingReader;
    }

    public Optional<String> getVariable(TaskVariable variable) {
        return getVariable(variable.toString());
    }

    public Optional<String> getVariable(String name) {
        return bindingReader.getVariable(name, String.class);
    }

    public String getRequiredVariable(TaskVariable variable) {
        return getRequiredVariable(variable.toString());
    }

    /**
     * Unlike getVariable, this returns a bare String; the unbound case is left to
     * BindingReader.getRequiredVariable.
     */
    public String getRequiredVariable(String name) {
        return bindingReader.getRequiredVariable(name, String.class);
    }
}
