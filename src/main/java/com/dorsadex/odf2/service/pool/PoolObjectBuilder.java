/*
 * Collects pool attributes through fluent calls and turns them into a runner. The map becomes a
 * "pool" node, then a pool definition, then a runtime plugin, which is wrapped together with the
 * scraper into a runner.
 */
package com.dorsadex.odf2.service.pool;

import java.util.HashMap;
import java.util.Map;

import org.webharvest.definition.ObjectPoolDef;
import org.webharvest.runtime.Scraper;

public class PoolObjectBuilder {
    /**
     * Each call stores one attribute under a fixed name, so repeating a call replaces the earlier
     * value.
     */
    final Map<String, String> poolPluginAttributes  = new HashMap<>();
    private final Scraper scraper;

    public PoolObjectBuilder(Scraper scraper, String key) {
        this.scraper = scraper;
        // The key attribute is always set here, so every built pool carries one, even when the
        // given key is null.
        attribute("key", key);
    }

    public PoolObjectBuilder item(String item) {
        return attribute("item", item);
    }

    public PoolObjectBuilder convertToMap() {
        return attribute("convert-to-map", String.valueOf(true));
    }

    public PoolObjectBuilder pollingInterval(int pollingInterval) {
        return attribute("polling-interval", String.valueOf(pollingInterval));
    }

    public PoolObjectBuilder waitTimeout(int waitTimeout) {
        return attribute("wait-timeout", String.valueOf(waitTimeout));
    }

    private PoolObjectBuilder attribute(String attributeKey, String attributeValue) {
        poolPluginAttributes.put(attributeKey, attributeValue);
        return this;
    }

    public PoolObjectRunner build() {
        ObjectPoolNode objectPoolNode = new ObjectPoolNode(poolPluginAttributes);
        ObjectPoolDef runtimeObjectPoolDef = new ObjectPoolDef(objectPoolNode);
        RuntimeObjectPoolPlugin plugin = new RuntimeObjectPoolPlugin(runtimeObjectPoolDef);
        return new RuntimePoolObjectRunner(scraper, plugin);
    }

}
