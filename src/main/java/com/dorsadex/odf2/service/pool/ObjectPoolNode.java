/*
 * Builds a Web-Harvest definition node named pool, with null body text, whose attributes are
 * copied from the given map.
 */
package com.dorsadex.odf2.service.pool;

import java.util.Map;

import org.webharvest.definition.XmlNode;

public class ObjectPoolNode extends XmlNode {

	public ObjectPoolNode(Map<String, String> attributes) {
		super("pool", null);
		attributes.forEach(this::addAttribute);
	}
}
