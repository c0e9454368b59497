// Stand-in for the host's provider that reads entries from the secure store.
package com.freedomoss.crowdcontrol.webharvest.plugin.security.provider;

import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.bot.service.SecureEntryDTO;

import java.util.Map;

public class SecureStoreProvider implements ISecureEntryProvider {
    private final ISecureStoreService secureStoreService;

    public SecureStoreProvider(ISecureStoreService secureStoreService) {
        this.secureStoreService = secureStoreService;
    }

    @Override
    public SecureEntryDTO getUserSecureEntry(Map<String, Object> params) {
        return secureStoreService.getEntry((String) params.get("alias"));
    }
}
