// Stand-in for Web-Harvest's configuration element: a name, a parent and attributes.
package org.webharvest.definition;

import java.util.LinkedHashMap;
import java.util.Map;

public class XmlNode {
    private final String name;
    private final XmlNode parent;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public XmlNode(String name, XmlNode parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public XmlNode getParent() {
        return parent;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
