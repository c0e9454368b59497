package com.dorsadex.odf2.core.time;

import com.dorsadex.odf2.core.cdi.OdfModule;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * Instances of classes that should reuse this module
 * can be injected with {@link OdfTime} implementation.
 */
public class TimeModule implements OdfModule {

    /**
     * Singleton, so every injection point shares one ProductionTime instance.
     */
    @Provides
    @Singleton
    public OdfTime odfTime() {
        return new ProductionTime();
    }
}
