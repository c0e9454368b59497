package com.dorsadex.odf2.core.task.rpa;

import org.webharvest.runtime.Scraper;

/**
 * Entry point of RPA autobuilder API. Use to create {@link RpaRunner}
 */
public class RpaFactory {

    private final Scraper scraper;

    public RpaFactory(Scraper scraper) {
        this.scraper = scraper;
    }

    /**
     * Creates a builder with {@link RpaDriver#UNIVERSAL} as default.
     *
     * @return builder
     */
    public RpaRunnerBuilder builder() {
        return builder(RpaDriver.UNIVERSAL);
    }

    /**
     * Each call returns a new builder, so settings on one builder never affect another.
     */
    public RpaRunnerBuilder builder(RpaDriver driver) {
        return new RpaRunnerBuilder(scraper, driver);
    }

    /**
     * Build default version of an {@link RpaRunner} (with universal driver)
     *
     * @return default implementation
     */
    public RpaRunner runner() {
        // Builds with no extra settings; only the "driver" robot attribute is set.
        return builder().build();
    }

    public RpaRunner runner(RpaDriver driver) {
        return builder(driver).build();
    }
}
