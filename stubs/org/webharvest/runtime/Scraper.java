// Stand-in for the Web-Harvest host's running scraper: only its context is used.
package org.webharvest.runtime;

public class Scraper {
    private final ScraperContext context = new ScraperContext();

    public ScraperContext getContext() {
        return context;
    }
}
