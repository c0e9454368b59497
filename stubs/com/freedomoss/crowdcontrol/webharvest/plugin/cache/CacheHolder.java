// Stand-in for the host's cache holder: values computed once per key and kept for the run.
package com.freedomoss.crowdcontrol.webharvest.plugin.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class CacheHolder {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getOrCompute(String key, Supplier<T> supplier) {
        return (T) values.computeIfAbsent(key, k -> supplier.get());
    }
}
