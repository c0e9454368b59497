/*
 * Runs a prepared pool plugin against one scraper. Before each run it installs the caller's object
 * supplier and per-item consumer on the plugin, then runs it with the scraper's own context.
 */
package com.dorsadex.odf2.core.webharvest.service.pool;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.webharvest.runtime.Scraper;

public class RuntimePoolObjectRunner implements PoolObjectRunner {
    private final Scraper scraper;
    private final RuntimeObjectPoolPlugin plugin;

    public RuntimePoolObjectRunner(Scraper scraper, RuntimeObjectPoolPlugin plugin) {
        this.scraper = scraper;
        this.plugin = plugin;
    }

    @Override
    public void execute(Object availablePoolObjectsList, Consumer<Object> poolPluginBody) {
        // Any value that is not a List, null included, becomes a one-element list, so a single
        // object is handled as a pool of one.
        List<Object> poolObjectsList = availablePoolObjectsList instanceof List
                ? (List<Object>) availablePoolObjectsList
                : Collections.singletonList(availablePoolObjectsList);
        execute(() -> poolObjectsList, poolPluginBody);
    }

    @Override
    public void execute(Supplier<List<Object>> objectsPoolSupplier, Consumer<Object> poolPluginBody) {
        // Both callbacks must be installed before executePlugin, because the plugin reads them
        // during the run.
        plugin.setPoolObjectList(objectsPoolSupplier);
        plugin.setPoolObjectBody(poolPluginBody);
        plugin.executePlugin(scraper, scraper.getContext());
    }

}
