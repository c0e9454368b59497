// Stand-in for Web-Harvest's plugin definition: the element a plugin is configured by.
package org.webharvest.definition;

public class WebHarvestPluginDef {
    private final XmlNode xmlNode;

    public WebHarvestPluginDef(XmlNode xmlNode) {
        this.xmlNode = xmlNode;
    }

    public XmlNode getXmlNode() {
        return xmlNode;
    }
}
