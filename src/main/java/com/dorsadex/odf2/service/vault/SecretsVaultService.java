/*
 * Declares key-addressed storage of username and password entries, with reads that return the
 * entry directly or as an Optional, an existence check, and save, update, reset and delete
 * operations returning booleans.
 */
package com.dorsadex.odf2.service.vault;

import com.dorsadex.bot.service.SecureEntryDTO;

import java.util.Optional;

public interface SecretsVaultService {
    SecureEntryDTO getEntry(String key);

    Optional<SecureEntryDTO> getOptionalEntry(String key);

    boolean exists(String key);

    boolean saveEntry(String key, String username, String password);

    boolean updateEntry(String key, String username, String password);

    boolean resetEntry(String key);

    boolean deleteEntry(String key);
}
