/*
 * Each instance owns a scraper, whose context holds the bindings, and an in-memory database with a
 * random name, so tests never share data. run builds a fresh Odf on each call from the input map,
 * this host's WebHarvestIntegrationModule and any extra modules, then runs one task. Bindings made
 * with set last across every run of the same host.
 */
package com.dorsadex.odf2;

import com.dorsadex.example.ExampleHost;
import com.dorsadex.odf2.core.Odf;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.webharvest.WebHarvestIntegrationModule;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.webharvest.runtime.Scraper;

/**
 * The host's part in tests: a scraper with the example's bindings on a database of its own.
 */
public class TestHost {
    public final Scraper scraper = ExampleHost.newScraper();
    /**
     * Replaces mem:odf with mem: followed by a random UUID, which gives each host its own
     * database. A URL without mem:odf is left unchanged and would be shared.
     */
    public final String databaseUrl = ExampleHost.H2_URL.replace("mem:odf", "mem:" + UUID.randomUUID());

    public TestHost() {
        set("databaseUrl", databaseUrl);
    }

    public TestHost set(String name, Object value) {
        scraper.getContext().set(name, value);
        return this;
    }

    /** A copy of the base input with the given variables set. */
    public static Map<String, String> with(Map<String, String> base, String... keysAndValues) {
        Map<String, String> input = new LinkedHashMap<>(base);
        // Reads the varargs as key, value pairs. A repeated key keeps its last value, and an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            input.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return input;
    }

    public OdfOutput run(Class<? extends OdfTask> taskClass, String... keysAndValues) {
        return run(taskClass, with(Map.of(), keysAndValues));
    }

    public OdfOutput run(Class<? extends OdfTask> taskClass, Map<String, String> input, OdfModule... modules) {
        return Odf.builder()
                .withInput(input)
                .withModules(new WebHarvestIntegrationModule(scraper))
                .withModules(modules)
                .build()
                .runTask(taskClass);
    }
}
