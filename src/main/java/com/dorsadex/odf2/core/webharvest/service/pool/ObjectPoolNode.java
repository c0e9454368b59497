/*
 * Builds an in-memory "pool" XML node and copies each given map entry onto it as an attribute.
 */
package com.dorsadex.odf2.core.webharvest.service.pool;

import java.util.Map;

import org.webharvest.definition.XmlNode;

public class ObjectPoolNode extends XmlNode {

    public ObjectPoolNode(Map<String,String> attributes) {
        super("pool", null);

        attributes.forEach(this::addAttribute);
    }

}
