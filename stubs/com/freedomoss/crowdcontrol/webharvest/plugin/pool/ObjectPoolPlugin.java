// Stand-in for the host's object-pool plugin: takes an object of the pool that no other run holds
// (pool key plus object), puts it into the context under the item name while the body runs, and
// frees it afterwards. It polls every polling-interval ms, up to wait-timeout ms (0: no limit).
package com.freedomoss.crowdcontrol.webharvest.plugin.pool;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.webharvest.definition.ObjectPoolDef;
import org.webharvest.exception.PluginException;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.Variable;

public abstract class ObjectPoolPlugin extends WebHarvestPlugin {
    private static final Map<String, Semaphore> HELD = new ConcurrentHashMap<>();

    private final ObjectPoolDef poolDef;

    protected ObjectPoolPlugin(ObjectPoolDef poolDef) {
        this.poolDef = poolDef;
        setDef(poolDef);
    }

    protected abstract List<Object> readAvailablePoolObjects(Scraper scraper, ScraperContext context);

    protected abstract Variable executePoolBody(Scraper scraper, ScraperContext context);

    public abstract String[] getValidSubprocessors();

    public abstract String[] getRequiredSubprocessors();

    @Override
    protected Variable executeBody(Scraper scraper, ScraperContext context) {
        long pollingInterval = NumberUtils.toLong(poolDef.getPollingInterval(), 50);
        long waitTimeout = NumberUtils.toLong(poolDef.getWaitTimeout(), 0);
        long deadline = System.currentTimeMillis() + waitTimeout;
        String itemName = StringUtils.defaultIfBlank(poolDef.getItem(), "poolableObject");
        while (true) {
            for (Object object : readAvailablePoolObjects(scraper, context)) {
                Semaphore semaphore = HELD.computeIfAbsent(poolDef.getKey() + "#" + object, k -> new Semaphore(1));
                if (semaphore.tryAcquire()) {
                    Object previous = context.get(itemName);
                    context.set(itemName, object);
                    try {
                        return executePoolBody(scraper, context);
                    } finally {
                        context.set(itemName, previous);
                        semaphore.release();
                    }
                }
            }
            if (waitTimeout > 0 && System.currentTimeMillis() >= deadline) {
                throw new PluginException("No free object in pool '" + poolDef.getKey() + "'");
            }
            try {
                Thread.sleep(pollingInterval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new PluginException("Interrupted while waiting for pool '" + poolDef.getKey() + "'");
            }
        }
    }
}
