/*
 * Converts the OCR service's XML into per-page JSON: org.json turns the XML into a JSON tree, and
 * each page under document/page is reduced to its height, width and a flat charsArray of character
 * boxes. JsonPath collects every charParams node at any depth of the page, and each entry becomes
 * one char object with t, r, b, l coordinates and an optional wordStart flag. asJsonStream accepts
 * a value that is a single object, an array or nested arrays, because the XML conversion yields an
 * object for one element and an array for repeated ones.
 */
package com.dorsadex.odf2.service.ocr;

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

    /**
     * Transform xml from OCR service
     *
     * @param xml XML document returned by the OCR service
     * @return JSON array with one object per page
     */
    public static JSONArray processXml(String xml) {
        JSONObject xmlAsJson = XML.toJSONObject(xml);
        JSONObject documentRoot = xmlAsJson.getJSONObject("document");
        Object pageObject = documentRoot.get("page");
        return asJsonStream(pageObject)
                .map(OcrJsonBuilder::toCharsArray)
                .collect(toJsonArray());
    }

    static JSONObject toCharsArray(JSONObject pageObject) {
        // JsonPath returns the charParams values as a list, each an object or an array; it is
        // re-parsed as a JSONArray so asJsonStream can flatten it into single char entries.
        JSONArray jsonArray = new JSONArray(JsonPath.read(pageObject.toString(), "$..charParams").toString());
        JSONArray charsArray = asJsonStream(jsonArray)
                .flatMap(OcrJsonBuilder::parseCharObject)
                .collect(toJsonArray());
        JSONObject wrapper = new JSONObject();
        wrapper.put("height", pageObject.get("height"));
        wrapper.put("width", pageObject.get("width"));
        wrapper.put("charsArray", charsArray);
        return wrapper;
    }

    static Stream<JSONObject> parseCharObject(JSONObject charObject) {
        // An entry without content but with wordFromDictionary yields no char at all, while an
        // entry with neither key becomes a space character.
        if (!charObject.has(CONTENT) &&
                charObject.has("wordFromDictionary")) {
            return Stream.empty();
        }

        JSONObject result = new JSONObject();
        result.put("char", charObject.has(CONTENT) ? charObject.get(CONTENT) : " ");
        result.put("t", charObject.get("t"));
        result.put("r", charObject.get("r"));
        result.put("b", charObject.get("b"));
        result.put("l", charObject.get("l"));

        // deserialization changes 'wordStart' type, so it is compared as a string
        if (charObject.has(WORD_START) && "1".equals(charObject.get(WORD_START).toString())) {
            result.put("wordStart", true);
        }

        // wordFirst equal to "1" marks a word start just like wordStart does; either one sets the
        // same true flag, and with neither the key stays absent.
        if (charObject.has("wordFirst") && "1".equals(charObject.get("wordFirst").toString())) {
            result.put("wordStart", true);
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

    private static Stream<JSONObject> asJsonStream(Object o) {
        if (o instanceof JSONObject) {
            return Stream.of((JSONObject) o);
        }

        if (o instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) o;
            return IntStream.range(0, jsonArray.length())
                    .mapToObj(jsonArray::get)
                    .flatMap(OcrJsonBuilder::asJsonStream);
        }

        return Stream.empty();
    }
}
