package com.dorsadex.odf2.core.context;

import java.net.URI;

/**
 * Holds the bot plugin API URL and splits it into a host part and a path part.
 */
public final class ControlTowerConnectionProperties {

    private final String botPluginApiUrl;

    public ControlTowerConnectionProperties(String botPluginApiUrl) {
        this.botPluginApiUrl = botPluginApiUrl;
    }

    public String getBotPluginApiUrl() {
        return botPluginApiUrl;
    }

    public String getWebServiceHost() {
        final URI uri = URI.create(botPluginApiUrl);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    public String getWebServiceUrl() {
        return URI.create(botPluginApiUrl).getPath();
    }
}
