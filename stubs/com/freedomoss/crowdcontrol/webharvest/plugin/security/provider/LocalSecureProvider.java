// Stand-in for the host's local (read-only) provider: entries given when the bot starts.
package com.freedomoss.crowdcontrol.webharvest.plugin.security.provider;

import com.dorsadex.bot.service.SecureEntryDTO;

import java.util.Map;

public class LocalSecureProvider implements ISecureEntryProvider {
    private final Map<String, SecureEntryDTO> entries;

    public LocalSecureProvider(Map<String, SecureEntryDTO> entries) {
        this.entries = Map.copyOf(entries);
    }

    @Override
    public SecureEntryDTO getUserSecureEntry(Map<String, Object> params) {
        return entries.get(params.get("alias"));
    }
}
