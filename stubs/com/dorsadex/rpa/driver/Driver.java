// Stand-in for the RPA driver of a robot session. No browser or desktop can be driven here: the
// session keeps its settings and the pages it was sent to.
package com.dorsadex.rpa.driver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Driver {
    private final Map<String, String> settings;
    private final Map<String, Object> capabilities;
    private final List<String> visited = new ArrayList<>();
    private boolean closed;

    public Driver(Map<String, String> settings, Map<String, Object> capabilities) {
        this.settings = Map.copyOf(settings);
        this.capabilities = Map.copyOf(capabilities);
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public Map<String, Object> getCapabilities() {
        return capabilities;
    }

    public void get(String url) {
        if (closed) {
            throw new IllegalStateException("Session is closed");
        }
        visited.add(url);
    }

    public String getCurrentUrl() {
        return visited.isEmpty() ? null : visited.get(visited.size() - 1);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
