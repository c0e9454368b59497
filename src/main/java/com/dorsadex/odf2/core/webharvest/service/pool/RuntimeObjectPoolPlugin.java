/*
 * Adapts the object-pool plugin so that the list of pooled objects and the work done for each item
 * come from Java callbacks rather than scraper subprocessors. readAvailablePoolObjects pulls the
 * list from the supplier, unwraps Variable values and, when convert-to-map is set, turns each
 * object into a map. executePoolBody looks up the current item in the scraper context and passes
 * it to the consumer. Both callbacks are mutable fields and must be set before the plugin runs.
 */
package com.dorsadex.odf2.core.webharvest.service.pool;

import com.freedomoss.crowdcontrol.webharvest.plugin.pool.ObjectPoolPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.lang3.StringUtils;
import org.webharvest.definition.ObjectPoolDef;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.Variable;

public class RuntimeObjectPoolPlugin extends ObjectPoolPlugin {

    private final boolean convertToMap;
    private final String itemName;
    private Supplier<List<Object>> poolObjectList;
    private Consumer<Object> poolObjectBody;


    public RuntimeObjectPoolPlugin(ObjectPoolDef runtimePoolObjectNode) {
        super(runtimePoolObjectNode);
        // Parsed with Boolean.parseBoolean, so a missing attribute or any text other than "true"
        // (in any letter case) gives false.
        convertToMap = Boolean.parseBoolean(runtimePoolObjectNode.getConvertToMap());
        itemName = runtimePoolObjectNode.getItem();
    }

    /**
     * Throws a NullPointerException if setPoolObjectList was never called.
     */
    @Override
    protected List<Object> readAvailablePoolObjects(Scraper scraper, ScraperContext context) {
        List<Object> objects = poolObjectList.get().stream()
                .map(this::unwrap)
                .collect(Collectors.toList());
        return convertToMap ? transformObjectList(objects) : objects;
    }

    private Object unwrap(Object object) {
        return object instanceof Variable ? ((Variable) object).getWrappedObject() : object;
    }

    @Override
    protected Variable executePoolBody(Scraper scraper, ScraperContext context) {
        // A blank or absent item attribute falls back to the "poolableObject" context name.
        Object item = context.get(StringUtils.isNotBlank(itemName) ? itemName : "poolableObject");
        poolObjectBody.accept(item);
        return EmptyVariable.INSTANCE;
    }

    @Override
    public String[] getValidSubprocessors() {
        return null;
    }

    @Override
    public String[] getRequiredSubprocessors() {
        return new String[0];
    }

    public void setPoolObjectList(Supplier<List<Object>> poolObjectList) {
        this.poolObjectList = poolObjectList;
    }

    public void setPoolObjectBody(Consumer<Object> poolObjectBody) {
        this.poolObjectBody = poolObjectBody;
    }

    @SuppressWarnings("unchecked")
    private List<Object> transformObjectList(List<Object> initialList) {
        return initialList.stream()
                .map(this::transformObject)
                .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private Object transformObject(Object initialObject) {
        Map objectAsMap;
        if (initialObject instanceof Map) {
            objectAsMap = (Map) initialObject;
        } else {
            // BeanMap exposes every readable bean property, including getClass() as "class", which
            // is removed here; copying into a HashMap gives a plain mutable map.
            objectAsMap = new HashMap<>(new BeanMap(initialObject));
            objectAsMap.remove("class");
        }
        return objectAsMap;
    }
}
