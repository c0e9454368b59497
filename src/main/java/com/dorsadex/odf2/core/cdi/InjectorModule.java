/*
 * Module that offers the Injector itself as a singleton binding; the supplier lets the module be
 * built before the injector exists, which is fetched only when injector() runs.
 */
package com.dorsadex.odf2.core.cdi;

import java.util.function.Supplier;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

public class InjectorModule implements OdfModule {
	private final Supplier<Injector> injectorSupplier;

	public InjectorModule(final Supplier<Injector> injectorSupplier) {
		this.injectorSupplier = injectorSupplier;
	}

	@Provides
	@Singleton
	public Injector injector() {
		return injectorSupplier.get();
	}
}
