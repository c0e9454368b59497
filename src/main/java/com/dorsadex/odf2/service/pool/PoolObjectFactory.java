/*
 * Creates pool builders and runners bound to one scraper; runner(key) builds at once from a
 * builder given only the key.
 */
package com.dorsadex.odf2.service.pool;

import org.webharvest.runtime.Scraper;

public class PoolObjectFactory {

    private final Scraper scraper;

    public PoolObjectFactory(Scraper scraper) {
        this.scraper = scraper;
    }


    public PoolObjectBuilder builder(String key) {
        return new PoolObjectBuilder(scraper, key);
    }

    public PoolObjectRunner runner(String key) {
        return builder(key).build();
    }

}
