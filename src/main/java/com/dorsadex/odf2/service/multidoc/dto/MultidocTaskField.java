package com.dorsadex.odf2.service.multidoc.dto;

import java.util.List;
import java.util.Map;

/**
 * {@code MultidocTaskField} represents an extracted field on the document which is shown in MTA.
 *
 * <pre>
 *     It supports two types:
 *     <ol>
 *         <li>Single field with simple {@code String} value.</li>
 *         <li>Group field value which contains some captions. Also Each caption contains verbose information about the value.</li>
 *     </ol>
 *
 * </pre>
 *
 * <br>
 */
public interface MultidocTaskField {

    /**
     * Overloads pick single or group by argument type; a bare null argument does not compile
     * without a cast.
     */
    static MultidocTaskSingleField of(String value) {
        return new MultidocTaskSingleField(value);
    }

    /**
     * Entries are copied into a new group; the maps in them are shared with the caller.
     */
    static MultidocTaskGroupField of(List<Map<String, MultidocTaskSingleField>> value) {
        MultidocTaskGroupField maps = new MultidocTaskGroupField();
        maps.addAll(value);
        return maps;
    }

    String getValueAsString();

    List<Map<String, MultidocTaskSingleField>> getChildren();

    boolean hasChildren();
}
