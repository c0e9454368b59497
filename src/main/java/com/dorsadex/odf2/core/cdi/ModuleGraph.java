/*
 * Collects explicitly requested modules and expands them into the full set they need by following
 * @Requires annotations transitively. Explicit modules are stored one instance per class in
 * insertion order. getAllModules walks each explicit module depth-first. For a required class it
 * reuses an explicit instance when one was added and otherwise creates one through the no-arg
 * constructor. A class already in the result is skipped, so cycles end and each class appears
 * once.
 */
package com.dorsadex.odf2.core.cdi;

import com.dorsadex.odf2.core.OdfFrameworkException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleGraph {

	private static final Logger logger = LoggerFactory.getLogger(ModuleGraph.class);

	/**
	 * Keyed by concrete class, so adding a second instance of the same class replaces the first
	 * one.
	 */
	private final Map<Class<? extends OdfModule>, OdfModule> explicitModules = new LinkedHashMap<>();

	public void addModule(final Class<? extends OdfModule> odfModuleClass) {
		addModule(instantiate(odfModuleClass));
	}

	/**
	 * Adds a fresh module only when no instance of the class was added, so a configured one is kept.
	 */
	public void addModuleIfAbsent(final Class<? extends OdfModule> odfModuleClass) {
		if (!explicitModules.containsKey(odfModuleClass)) {
			addModule(odfModuleClass);
		}
	}

	public void addModule(final OdfModule odfModule) {
		explicitModules.put(odfModule.getClass(), odfModule);
		logger.info("Explicitly required module {}", odfModule.getClass().getSimpleName());
	}

	public Collection<OdfModule> getAllModules() {
		// A new map on each call means the graph is rebuilt every time, and non-explicit required
		// modules are instantiated again on each call; HashMap also makes the returned order
		// unrelated to registration order.
		final Map<Class<? extends OdfModule>, OdfModule> allModules = new HashMap<>();

		for (OdfModule explicitModule : explicitModules.values()) {
			addWithDependencies(explicitModule, explicitModules, allModules);
		}

		final Collection<OdfModule> result = Collections.unmodifiableCollection(allModules.values());
		logger.info("all loaded modules are: {}", result.stream().map(module -> module.getClass().getSimpleName()).collect(Collectors.toList()));
		return result;
	}

	private void addWithDependencies(final OdfModule odfModule, final Map<Class<? extends OdfModule>, OdfModule> explicitModules, final Map<Class<? extends OdfModule>, OdfModule> allModules) {
		final Class<? extends OdfModule> moduleClass = odfModule.getClass();
		// The class is recorded before its requirements are visited, which stops cycles: if A
		// requires B and B requires A, the second visit to A finds A present and returns.
		if (!allModules.containsKey(moduleClass)) {
			allModules.put(moduleClass, odfModule);
			logger.info("adding {}", moduleClass.getSimpleName());

			final Requires requires = moduleClass.getAnnotation(Requires.class);
			if (requires != null) {
				for (Class<? extends OdfModule> requiredModuleClass : requires.value()) {
					logger.info("{} requires {}", moduleClass.getSimpleName(), requiredModuleClass.getSimpleName());
					if (!allModules.containsKey(requiredModuleClass)) {
						// The explicitly added instance is preferred so its configuration is kept;
						// a fresh default instance is made only when none was added.
						OdfModule requiredModule = explicitModules.containsKey(requiredModuleClass) ? explicitModules.get(requiredModuleClass) : instantiate(requiredModuleClass);

						addWithDependencies(requiredModule, explicitModules, allModules);
					} else {
						logger.info("{} is already added", requiredModuleClass.getSimpleName());
					}
				}
			}

		}
	}

	/**
	 * Needs an accessible no-arg constructor; reflective access or instantiation failures become
	 * an OdfFrameworkException naming the class.
	 */
	private static OdfModule instantiate(final Class<? extends OdfModule> odfModuleClass)  {
		try {
			return odfModuleClass.newInstance();
		} catch (IllegalAccessException | InstantiationException e) {
			throw new OdfFrameworkException(String.format("Unable to instantiate module %s", odfModuleClass), e);
		}
	}
}
