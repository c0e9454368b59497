/*
 * Wraps a Feather container built from the given modules and forwards instance lookup by class,
 * optional singleton lookup by key and field injection to it; the varargs constructor only turns
 * the array into a list.
 */
package com.dorsadex.odf2.core.cdi;

import com.dorsadex.odf2.cdi.Feather;
import com.dorsadex.odf2.cdi.Key;

import java.util.Arrays;
import java.util.Optional;

public class Injector {
	private final Feather feather;

	public Injector(final OdfModule... modules) {
		this(Arrays.asList(modules));
	}

	public Injector(final Iterable<? extends OdfModule> modules) {
		feather = Feather.with(modules);
	}

	public <T> T instance(final Class<T> type) {
		return feather.instance(type);
	}

	public <T> Optional<T> singletonInstance(final Key<T> key) {
		return feather.singletonInstance(key);
	}

	public void injectFields(final Object target) {
		feather.injectFields(target);
	}
}
