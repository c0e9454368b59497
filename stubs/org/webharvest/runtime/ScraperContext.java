// Stand-in for the Web-Harvest host's scraper context: the variables of a run, by name.
package org.webharvest.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScraperContext {
    private final Map<String, Object> variables = new ConcurrentHashMap<>();

    public Object get(String name) {
        return variables.get(name);
    }

    public void set(String name, Object value) {
        if (value == null) {
            variables.remove(name);
        } else {
            variables.put(name, value);
        }
    }
}
