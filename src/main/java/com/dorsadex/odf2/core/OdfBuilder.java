/*
 * Collects the input map and modules for an Odf, then hands both to its constructor, which adds
 * the framework modules.
 */
package com.dorsadex.odf2.core;

import com.dorsadex.odf2.core.cdi.ModuleGraph;
import com.dorsadex.odf2.core.cdi.OdfModule;

import java.util.LinkedHashMap;
import java.util.Map;

public class OdfBuilder {

  /**
   * Insertion order is kept; repeated keys from later withInput calls overwrite earlier values.
   */
  private final Map<String, String> input = new LinkedHashMap<>();
  private final ModuleGraph moduleGraph = new ModuleGraph();

  public OdfBuilder withInput(Map<String, String> input) {
    this.input.putAll(input);
    return this;
  }

  /**
   * Modules join the graph in argument order.
   */
  public OdfBuilder withModules(OdfModule... modules) {
    for (OdfModule module: modules) {
      moduleGraph.addModule(module);
    }
    return this;
  }

  @SafeVarargs
  final public OdfBuilder withModules(Class<? extends OdfModule>... modules) {
    for (Class<? extends OdfModule> moduleClass: modules) {
      moduleGraph.addModule(moduleClass);
    }
    return this;
  }

  public Odf build() {
    return new Odf(input, moduleGraph);
  }

}
