// Stand-in for the host's secure entry provider: looks an entry up by the "alias" parameter.
package com.freedomoss.crowdcontrol.webharvest.plugin.security.provider;

import com.dorsadex.bot.service.SecureEntryDTO;

import java.util.Map;

public interface ISecureEntryProvider {
    SecureEntryDTO getUserSecureEntry(Map<String, Object> params);
}
