/*
 * Declares the operations for fetching, saving, updating, resetting and deleting a stored
 * login/password entry, each keyed by an alias.
 */
package com.dorsadex.odf2.core.webharvest.service.vault;

import com.dorsadex.bot.service.SecureEntryDTO;

public interface SecretsVaultService {

  SecureEntryDTO getEntry(String alias);

  boolean saveEntry(String alias, String login, String password);

  boolean updateEntry(String alias, String login, String password);

  boolean resetEntry(String alias);

  boolean deleteEntry(String alias);
}
