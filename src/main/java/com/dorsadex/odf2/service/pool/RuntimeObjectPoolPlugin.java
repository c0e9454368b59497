/*
 * Web-Harvest object-pool plugin whose pool contents and per-item body come from Java callbacks
 * instead of script subprocessors. Both setters must be called before the base plugin runs,
 * because readAvailablePoolObjects calls the list supplier and executePoolBody calls the consumer.
 * Items are unwrapped from Variable and, when the definition's convertToMap is true, turned into
 * maps.
 */
package com.dorsadex.odf2.service.pool;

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
		// parseBoolean treats null and any text other than true, in any letter case, as false.
		convertToMap = Boolean.parseBoolean(runtimePoolObjectNode.getConvertToMap());
		itemName = runtimePoolObjectNode.getItem();
	}

	@Override
	protected List<Object> readAvailablePoolObjects(Scraper scraper, ScraperContext context) {
		List<Object> objects = poolObjectList.get()
				.stream()
				.map(this::unwrap)
				.collect(Collectors.toList());
		// unwrapped objects are converted to maps here when "convertToMap" is set
		return convertToMap ? transformObjectList(objects) : objects;
	}

	private Object unwrap(Object object) {
		return object instanceof Variable ? ((Variable) object).getWrappedObject() : object;
	}

	@Override
	protected Variable executePoolBody(Scraper scraper, ScraperContext context) {
		// The body receives the context entry named by the definition's item, or the one named
		// poolableObject when item is blank.
		Object item = context.get(StringUtils.isNotBlank(itemName) ? itemName : "poolableObject");
		poolObjectBody.accept(item);

		// The consumer returns nothing, so every item yields EmptyVariable as its result.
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

	private List<Object> transformObjectList(List<Object> initialList) {
		return initialList.stream()
				.map(this::transformObject)
				.collect(Collectors.toList());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private Object transformObject(Object initialObject) {
		Map objectAsMap;
		if (initialObject instanceof Map ) {
			objectAsMap = (Map) initialObject;
		} else {
			// A bean is read through BeanMap into a new HashMap; the class entry is removed
			// because BeanMap exposes getClass as a property. An object that is already a Map is
			// returned as the same instance.
			objectAsMap = new HashMap(new BeanMap(initialObject));
			objectAsMap.remove("class");
		}

		return objectAsMap;
	}
}
