// Stand-in for the host's secure store server: entries kept in memory. Saving an alias that
// exists, or changing one that does not, answers false.
package com.dorsadex.bot.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemorySecureStoreService implements ISecureStoreService {
    private final Map<String, SecureEntryDTO> entries = new ConcurrentHashMap<>();

    @Override
    public SecureEntryDTO getEntry(String alias) {
        return entries.get(alias);
    }

    @Override
    public boolean saveEntry(String alias, String key, String value) {
        return entries.putIfAbsent(alias, new SecureEntryDTO(alias, key, value)) == null;
    }

    @Override
    public boolean updateEntry(String alias, String key, String value) {
        return entries.replace(alias, new SecureEntryDTO(alias, key, value)) != null;
    }

    @Override
    public boolean resetEntry(String alias) {
        return entries.computeIfPresent(alias, (a, entry) -> new SecureEntryDTO(a, entry.getLogin(), null)) != null;
    }

    @Override
    public boolean deleteEntry(String alias) {
        return entries.remove(alias) != null;
    }
}
