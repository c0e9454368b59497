/*
 * Runs a per-item consumer over pooled objects, given either a list supplier or a ready object or
 * list.
 */
package com.dorsadex.odf2.service.pool;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public interface PoolObjectRunner {

    void execute(Supplier<List<Object>> objectsPoolSupplier, Consumer<Object> poolPluginBody);

    void execute(Object availablePoolObjectsList, Consumer<Object> poolPluginBody);
}
