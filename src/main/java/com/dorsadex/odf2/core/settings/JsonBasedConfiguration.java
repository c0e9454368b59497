package com.dorsadex.odf2.core.settings;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JacksonJsonProvider;
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider;
import com.jayway.jsonpath.spi.mapper.MappingException;
import com.dorsadex.odf2.core.webharvest.ConfigurationJson;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class JsonBasedConfiguration implements Configuration {

    /**
     * Substituted for an empty JSON string, so parsing still yields a document in which every
     * lookup finds nothing.
     */
    private static final String EMPTY_JSON = "{ },";
    /**
     * A name is read as a path: "odf.ocr.s3.bucket" becomes "$.odf.ocr.s3.bucket", nested objects
     * odf, ocr, s3, bucket.
     */
    private static final String DATA_PREFIX = "$.";

    public static final String NO_REQUIRED_PROPERTY_MESSAGE = "Configuration does not contain property '%s'";

    private final ObjectMapper objectMapper;
    private final com.jayway.jsonpath.Configuration parserConfiguration;
    private final DocumentContext documentContext;

    /**
     * <p>Builds a new {@link Configuration} instance with the required configuration properties.</p>
     *
     * @param configurationJson json with configuration details
     */
    public JsonBasedConfiguration(ConfigurationJson configurationJson) {
        this(configurationJson, new ObjectMapper());
        // Only this constructor sets this; a caller-supplied mapper is used as configured. The
        // providers hold this same instance, so object mapping then ignores unknown JSON fields.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * <p>Builds a new {@link Configuration} instance with the required configuration properties.</p>
     *
     * @param configurationJson json with configuration details
     * @param objectMapper      mapper to be used while parsing and searching in the json
     */
    public JsonBasedConfiguration(ConfigurationJson configurationJson, ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        // With these options a missing key or failed path evaluation reads as null instead of
        // throwing; the null checks and the bracket fallback in readValue depend on that.
        this.parserConfiguration = com.jayway.jsonpath.Configuration
                .builder()
                .options(Option.DEFAULT_PATH_LEAF_TO_NULL, Option.SUPPRESS_EXCEPTIONS)
                .jsonProvider(new JacksonJsonProvider(this.objectMapper))
                .mappingProvider(new JacksonMappingProvider(this.objectMapper))
                .build();
        // getJson() must not be null; only the empty string is replaced.
        final String json = configurationJson.getJson().isEmpty() ? EMPTY_JSON : configurationJson.getJson();
        this.documentContext = JsonPath
                .using(parserConfiguration)
                .parse(json);
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    @Override
    public Optional<String> getProperty(final String name) {
        // A JVM system property with the same name takes precedence over the JSON.
        final Optional<String> systemProperty = Optional.ofNullable(System.getProperty(name));

        if (systemProperty.isPresent()) {
            return systemProperty;
        }

        // Non-string values are turned into text: 5 gives "5", true gives "true"; a JSON null
        // gives empty.
        return Optional
                .ofNullable(readValue(name))
                .map(String::valueOf);
    }

    @Override
    public String getRequiredProperty(final String name) {
        final String systemProperty = System.getProperty(name);

        if (StringUtils.isNotBlank(systemProperty)) {
            return systemProperty;
        }

        return getProperty(name).orElseThrow(() -> new IllegalStateException(String.format(NO_REQUIRED_PROPERTY_MESSAGE, name)));
    }

    @Override
    public Optional<String> getProperty(final OdfConfigurationItem item) {
        return getProperty(item.getPropertyName());
    }

    @Override
    public String getRequiredProperty(final OdfConfigurationItem item) {
        return getRequiredProperty(item.getPropertyName());
    }

    /**
     * <p>Returns a configuration property for the name provided as {@link Optional#of(Object)}. If the property value
     * is an object, deserialises it into an instance of the valueClass.</p>
     *
     * @param name       name of the loaded JSON property
     * @param valueClass expected type
     * @return an optional value for the name
     */
    public <T> Optional<T> getProperty(final String name, final Class<T> valueClass) {
        // Unlike the single-argument form, this reads the JSON only and ignores system properties.
        try {
            return Optional
                    .ofNullable(readValue(name, valueClass))
                    .filter(valueClass::isInstance); // if cast doesn't work, mapping exception is not thrown as expected
        } catch (MappingException e) {
            return Optional.empty();
        }
    }

    /**
     * <p>Returns a mandatory configuration property for the name provided as {@link Optional#of(Object)}. If the property value
     * is an object, deserialises it into an instance of the valueClass.</p>
     *
     * @param name name of the loaded JSON property
     * @param valueClass expected type
     */
    public <T> T getRequiredProperty(final String name, final Class<T> valueClass) {
        try {
            return Optional
                    .ofNullable(readValue(name, valueClass))
                    .filter(valueClass::isInstance)  // if cast doesn't work, mapping exception is not thrown as expected
                    .orElseThrow(() -> new IllegalStateException(String.format(NO_REQUIRED_PROPERTY_MESSAGE, name)));
        } catch (MappingException e) {
            // A mapping failure becomes an IllegalStateException carrying the cause, like a
            // missing value.
            throw new IllegalStateException(e);
        }
    }

    /**
     * <p>Returns an array of required values. Each of the value is deserialized to the value class.
     * Unsupported deserializations result in no value. Null values are not present in the result</p>
     *
     * @param name name of the loaded JSON property
     * @param valueClass expected value type
     */
    public <T> List<T> getArrayProperty(final String name, final Class<T> valueClass) {
        // A missing or null property gives an empty list.
        final List<Object> array = readValue(name);

        if (array == null) {
            return Collections.emptyList();
        }

        return array
                .stream()
                .map(json -> {
                    try {
                        // Each element is parsed on its own so Jackson can map it to valueClass;
                        // elements that fail are dropped, so the list can be shorter than the JSON
                        // array.
                        return JsonPath
                                .using(parserConfiguration)
                                .parse(json)
                                .read("$", valueClass); // direct cast doesn't work, using Jackson indirectly
                    } catch (MappingException e) {
                        return null;
                    }
                })
                .filter(valueClass::isInstance)   // if cast doesn't work, mapping exception is not thrown as expected
                .collect(Collectors.toList());
    }

    /**
     * Example: "a.b" is tried first as nested {"a":{"b":...}} and then as a top-level key named
     * "a.b".
     */
    private <T> T readValue(final String name) {
        T found = documentContext.read(DATA_PREFIX + name);

        // a dotted name may be a single key rather than a path, so look it up inside brackets as well
        if (found == null && isSimpleHierarchicalKey(name)) {
            found = documentContext.read("$.['" + name + "']");
        }

        return found;
    }

    private <T> T readValue(final String name, Class<T> valueClass) {
        T found = documentContext.read(DATA_PREFIX + name, valueClass);

        // a dotted name may be a single key rather than a path, so look it up inside brackets as well
        if (found == null && isSimpleHierarchicalKey(name)) {
            found = documentContext.read("$.['" + name + "']", valueClass);
        }

        return found;
    }

    /**
     * Only plain dotted names qualify, since the name is placed inside a quoted bracket literal:
     * "a.b" does, while "a", "a..b" and "a[0].b" do not.
     */
    private boolean isSimpleHierarchicalKey(final String name) {
        return name.contains(".") && !name.contains("..") && !StringUtils.containsAny(name, "$@[]*,?():'");
    }

}
