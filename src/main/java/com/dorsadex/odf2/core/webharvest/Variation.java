/*
 * Immutable holder of the variation id. WebHarvestIntegrationModule builds it once per injector
 * from the binding variationId.
 */
package com.dorsadex.odf2.core.webharvest;

/**
 * The bot's current variation. A null id means no variation; rows of it have a null variation_id.
 */
public final class Variation {
    private final Long id;

    public Variation(final Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
