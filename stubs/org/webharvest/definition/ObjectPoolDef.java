// Stand-in for the host's <pool> definition: reads the pool element's attributes.
package org.webharvest.definition;

public class ObjectPoolDef extends WebHarvestPluginDef {
    public ObjectPoolDef(XmlNode xmlNode) {
        super(xmlNode);
    }

    public String getKey() {
        return getXmlNode().getAttribute("key");
    }

    public String getItem() {
        return getXmlNode().getAttribute("item");
    }

    public String getConvertToMap() {
        return getXmlNode().getAttribute("convert-to-map");
    }

    public String getPollingInterval() {
        return getXmlNode().getAttribute("polling-interval");
    }

    public String getWaitTimeout() {
        return getXmlNode().getAttribute("wait-timeout");
    }
}
