// Stand-in for the host's secure store client.
package com.dorsadex.bot.service;

public interface ISecureStoreService {
    SecureEntryDTO getEntry(String alias);

    boolean saveEntry(String alias, String key, String value);

    boolean updateEntry(String alias, String key, String value);

    boolean resetEntry(String alias);

    boolean deleteEntry(String alias);
}
