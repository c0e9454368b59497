/*
 * Module binding ErrorHandlingLogic as a singleton to FailFastErrorHandling, which rethrows every
 * task exception.
 */
package com.dorsadex.odf2.core.errorhandling;

import com.dorsadex.odf2.core.cdi.OdfModule;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

public class DefaultErrorHandlingModule implements OdfModule {
	@Provides
	@Singleton
	public ErrorHandlingLogic failFastErrorHandling() {
		return new FailFastErrorHandling();
	}
}
