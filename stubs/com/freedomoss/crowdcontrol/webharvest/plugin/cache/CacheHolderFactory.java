// Stand-in for the host's cache holder factory: one holder per scraper context.
package com.freedomoss.crowdcontrol.webharvest.plugin.cache;

import org.webharvest.runtime.ScraperContext;

public class CacheHolderFactory {
    private static final String CACHE_HOLDER = "cacheHolder";

    private final ScraperContext context;

    public CacheHolderFactory(ScraperContext context) {
        this.context = context;
    }

    public synchronized CacheHolder get() {
        if (!(context.get(CACHE_HOLDER) instanceof CacheHolder)) {
            context.set(CACHE_HOLDER, new CacheHolder());
        }
        return (CacheHolder) context.get(CACHE_HOLDER);
    }
}
