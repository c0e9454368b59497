/*
 * Leaf implementation of MultidocTaskField. The value is returned as given, null included.
 * hasChildren and getChildren agree that there are no children, and getChildren returns an
 * immutable empty list.
 */
package com.dorsadex.odf2.service.multidoc.dto;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A field with a single string value and no children.
 */
public class MultidocTaskSingleField implements MultidocTaskField {
    private final String value;

    public MultidocTaskSingleField(String value) {
        this.value = value;
    }

    @Override
    public String getValueAsString() {
        return value;
    }

    @Override
    public List<Map<String, MultidocTaskSingleField>> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }
}
