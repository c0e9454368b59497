package com.dorsadex.odf2.service;

import com.freedomoss.crowdcontrol.webharvest.plugin.cache.CacheHolder;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Service that may be used by plugins for caching some data
 */
public class CacheService {

    private final CacheHolder cacheHolder;

    public CacheService(CacheHolder cacheHolder) {
        // Fails at construction, not on the first lookup.
        this.cacheHolder = Objects.requireNonNull(cacheHolder, "Cache holder must not be null");
    }

    /**
     * Gets value from cache.
     * Computes using supplier and stores into a cache if key is not presented.
     */
    public <T> T get(String key, Supplier<T> supplier) {
        // The method reference adapts java.util.function.Supplier to the type getOrCompute takes.
        return cacheHolder.getOrCompute(key, supplier::get);
    }
}
