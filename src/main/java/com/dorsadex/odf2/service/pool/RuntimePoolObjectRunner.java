/*
 * Runs a RuntimeObjectPoolPlugin on one scraper: it installs the item supplier and the body
 * consumer on the plugin, then starts it with the scraper's context. The plugin keeps the last
 * installed callbacks, so each call replaces those of the previous one.
 */
package com.dorsadex.odf2.service.pool;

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
		// Any argument that is not a List, null included, is wrapped as a one-element list.
		List<Object> poolObjectsList = availablePoolObjectsList instanceof List
			? (List<Object>) availablePoolObjectsList
			: Collections.singletonList(availablePoolObjectsList);

		execute(() -> poolObjectsList, poolPluginBody);
	}

	@Override
	public void execute(Supplier<List<Object>> objectsPoolSupplier, Consumer<Object> poolPluginBody) {
		plugin.setPoolObjectList(objectsPoolSupplier);
		plugin.setPoolObjectBody(poolPluginBody);
		plugin.executePlugin(scraper, scraper.getContext());
	}
}
