/*
 * Thin typed wrapper over CacheHolder.getOrCompute, passing the supplier through as its value
 * source.
 */
package com.dorsadex.odf2.core.webharvest.service;

import com.freedomoss.crowdcontrol.webharvest.plugin.cache.CacheHolder;

import java.util.Objects;
import java.util.function.Supplier;

public class CacheService {
    private final CacheHolder cacheHolder;

    public CacheService(CacheHolder cacheHolder) {
        this.cacheHolder = Objects.requireNonNull(cacheHolder, "Cache holder must not be null");
    }

    /**
     * Unchecked cast: reusing a key with a different T fails with a ClassCastException at the
     * caller.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Supplier<T> supplier) {
        return (T) cacheHolder.getOrCompute(key, supplier::get);
    }
}
