/*
 * Immutable holder of configuration JSON text; getJson never returns null, because the constructor
 * maps null to empty.
 */
package com.dorsadex.odf2.core.webharvest;

/**
 * The bot's configuration JSON. A missing one is the empty string.
 */
public final class ConfigurationJson {
    private final String json;

    public ConfigurationJson(final String json) {
        this.json = json == null ? "" : json;
    }

    public String getJson() {
        return json;
    }
}
