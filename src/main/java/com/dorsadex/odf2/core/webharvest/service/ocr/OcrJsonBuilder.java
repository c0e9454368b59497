package com.dorsadex.odf2.core.webharvest.service.ocr;

import com.jayway.jsonpath.JsonPath;

import java.util.stream.Collector;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

class OcrJsonBuilder {

    private static final String WORD_START = "wordStart";
    private static final String CONTENT = "content";

    private OcrJsonBuilder() {
    }

    /*
     * Example
     * <document documentCount="0" documentType="..." height="841" textAlignment="left" width="595">
     *     <page height="841" width="595">
     *         <charParams ...
     *         ...
     *     </page>
     *     ...
     * </document>
     */
    public static JSONArray processXml(String xml) {
        JSONObject xmlAsJson = XML.toJSONObject(xml);
        JSONObject documentRoot = xmlAsJson.getJSONObject("document");
        Object pageObject = documentRoot.get("page");

        return asJsonStream(pageObject)
                .map(OcrJsonBuilder::toCharsArray)
                .collect(toJsonArray());
    }

    static JSONObject toCharsArray(final JSONObject pageObject) {
        final JSONArray jsonArray = new JSONArray(JsonPath.read(pageObject.toString(), "$..charParams").toString());
        JSONArray charsArray = asJsonStream(jsonArray)
                .flatMap(OcrJsonBuilder::parseCharObject)
                .collect(toJsonArray());

        JSONObject wrapper = new JSONObject();
        wrapper.put("height", pageObject.get("height"));
        wrapper.put("width", pageObject.get("width"));
        wrapper.put("charsArray", charsArray);

        return wrapper;
    }

    /*
     * Example
     *  <charParams
     *      b="826"
     *      baseTop="822"
     *      content="a"
     *      correct="false"
     *      fontHeight="15"
     *      fontKegl="11.232"
     *      fontRealName="Arial"
     *      fontStyle="0"
     *      l="251"
     *      r="255"
     *      serif="false"
     *      t="811"
     *      wordFirst="2"
     *      wordStart="1"/>
     */
    static Stream<JSONObject> parseCharObject(final JSONObject charObject) {
        if (!charObject.has(CONTENT) && charObject.has("wordFromDictionary")) {
            return Stream.empty();
        }

        JSONObject result = new JSONObject();
        result.put("char", charObject.has(CONTENT) ? charObject.get(CONTENT) : " ");
        result.put("t", charObject.get("t"));
        result.put("r", charObject.get("r"));
        result.put("b", charObject.get("b"));
        result.put("l", charObject.get("l"));

        if (charObject.has(WORD_START) && "1".equals(charObject.get(WORD_START).toString())) {
            result.put(WORD_START, true);
        }

        if (charObject.has("wordFirst") && "1".equals(charObject.get("wordFirst").toString())) {
            result.put(WORD_START, true);
        }

        return Stream.of(result);
    }

    public static Collector<Object, JSONArray, JSONArray> toJsonArray() {
        return Collector.of(
                JSONArray::new,
                JSONArray::put,
                (left, right) -> {
                    right.forEach(left::put);
                    return left;
                });
    }

    /*
     * for charParams XML node json is JSONObject, otherwise for JSONArray
     */
    private static Stream<JSONObject> asJsonStream(final Object json) {
        if (json instanceof JSONObject) {
            return Stream.of(((JSONObject) json));
        } else if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            return IntStream.range(0, jsonArray.length())
                    .mapToObj(jsonArray::get)
                    .flatMap(OcrJsonBuilder::asJsonStream);

        } else {
            return Stream.empty();
        }
    }
}
