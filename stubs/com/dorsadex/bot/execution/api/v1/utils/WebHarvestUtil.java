// Stand-in for the host's utility that reads the bot user's credentials from the scraper context
// (variable "botUser").
package com.dorsadex.bot.execution.api.v1.utils;

import com.dorsadex.utils.security.Credentials;

import org.webharvest.runtime.ScraperContext;

public final class WebHarvestUtil {
    private WebHarvestUtil() {
    }

    public static Credentials getUserCredentials(ScraperContext context) {
        return new Credentials((String) context.get("botUser"));
    }
}
