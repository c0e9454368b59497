/*
 * Implements the vault on top of two collaborators: an entry provider that answers every read, and
 * a REST store service that performs writes. Which path writes take is fixed once, at
 * construction, by whether the provider is a LocalSecureProvider. In that local mode nothing is
 * written: save, update, reset and delete only check through the provider whether the alias has an
 * entry, returning true or throwing PluginException. Outside local mode, each write is passed
 * straight to the REST service and its boolean result is returned.
 */
package com.dorsadex.odf2.service.vault;

import com.freedomoss.crowdcontrol.webharvest.plugin.security.provider.ISecureEntryProvider;
import com.freedomoss.crowdcontrol.webharvest.plugin.security.provider.LocalSecureProvider;
import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.bot.service.SecureEntryDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.webharvest.exception.PluginException;

public class OdfSecretsVaultService implements SecretsVaultService {

  private final ISecureStoreService restService;
  private final ISecureEntryProvider defaultEntryProvider;
  /**
   * Set only in the constructor, so one instance never switches between local checks and REST
   * writes.
   */
  private final boolean localMode;

  public OdfSecretsVaultService(ISecureStoreService restService, ISecureEntryProvider defaultEntryProvider) {
    // A null collaborator fails here with NullPointerException rather than on first use.
    this.restService = Objects.requireNonNull(restService);
    this.defaultEntryProvider = Objects.requireNonNull(defaultEntryProvider);
    localMode = defaultEntryProvider instanceof LocalSecureProvider;
  }

  @Override
  public SecureEntryDTO getEntry(String alias) {
    return getUserSecureEntry(alias)
        .orElseThrow(() -> new PluginException(String.format(
            "Failed to get secure store. Secure Entry with alias '%s' does not exist", alias)));
  }

  @Override
  public Optional<SecureEntryDTO> getOptionalEntry(String alias) {
    return getUserSecureEntry(alias);
  }

  @Override
  public boolean exists(String alias) {
    return getUserSecureEntry(alias).isPresent();
  }

  @Override
  public boolean saveEntry(String alias, String key, String value) {
    // The local branch stores nothing and ignores key and value; it succeeds only when the alias
    // is still absent, so a second save of the same alias throws.
    if (localMode) {
      if (getUserSecureEntry(alias).isPresent()) {
        throw new PluginException(String.format(
            "Failed to save secure store. Secure Entry for alias '%s' already exists", alias));
      }
      return true;
    } else {
      return restService.saveEntry(alias, key, value);
    }
  }

  @Override
  public boolean updateEntry(String alias, String key, String value) {
    // In local mode this returns true or throws, never false, and the new key and value are not
    // applied.
    return localMode
        ? throwErrorIfNoEntry("Failed to update secure store. Secure Entry with alias '%s' does not exist", alias)
        : restService.updateEntry(alias, key, value);
  }

  @Override
  public boolean resetEntry(String alias) {
    return localMode
        ? throwErrorIfNoEntry("Failed to reset secure store. Secure Entry with alias '%s' does not exist", alias)
        : restService.resetEntry(alias);
  }

  @Override
  public boolean deleteEntry(String alias) {
    return localMode
        ? throwErrorIfNoEntry("Failed to delete secure store. Failed to delete entry for alias '%s' in SecureStore",
        alias)
        : restService.deleteEntry(alias);
  }

  /**
   * The provider takes a parameter map rather than the alias itself, so the alias goes in under
   * the "alias" key. A null result becomes an empty Optional, which getEntry turns into an
   * exception and exists turns into false.
   */
  private Optional<SecureEntryDTO> getUserSecureEntry(String alias) {
    Map<String, Object> params = new HashMap<>(1);
    params.put("alias", alias);
    return Optional.ofNullable(defaultEntryProvider.getUserSecureEntry(params));
  }

  /**
   * The message must hold exactly one %s, which receives the alias, e.g. alias "ftp" gives "...
   * alias 'ftp' does not exist".
   */
  private boolean throwErrorIfNoEntry(String message, String alias) {
    return getUserSecureEntry(alias)
        .map(entry -> true)
        .orElseThrow(() -> new PluginException(String.format(message, alias)));
  }
}
