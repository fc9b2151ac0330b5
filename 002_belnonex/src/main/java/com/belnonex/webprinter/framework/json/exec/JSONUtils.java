/*
 * Converts between Java objects and JSON text through Gson, using one shared instance from
 * getInstance. Writing goes straight to Gson. Reading first parses the input into a JsonElement
 * tree, checks that the root is an array, object or value, then hands each part to Gson with the
 * requested class, or Map when that class is null. Each call gets its own Gson from
 * GsonBuilder.build(), so calls share no parsing state. escape is a separate percent-style string
 * encoder.
 */
package com.belnonex.webprinter.framework.json.exec;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;
import com.belnonex.webprinter.framework.json.core.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONUtils {
	public static JSONUtils getInstance() {
		return instance;
	}

	/**
	 * clazz, not the object's runtime class, is the type Gson serializes as. This method wraps the
	 * writer but never closes it, so the caller still owns it.
	 */
	public void toJSON(Object object, Class<?> clazz, Writer writer) throws Exception {
		Gson gson = GsonBuilder.build();
		JsonWriter jsonWriter = new JsonWriter(writer);
		gson.toJson(object, clazz, jsonWriter);
	}
	
	public String toJSON(Object object) throws Exception {
		Gson gson = GsonBuilder.build();
		return gson.toJson(object);
	}
	
	/**
	 * With a null classType, every array element becomes a Map.
	 */
	public Object fromJSON2List(Reader reader, Class<?> classType) throws Exception {
		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(reader);
		if (classType == null) {
			return json2List(jsonElement, Map.class);
		}
		else {
			return json2List(jsonElement, classType);
		}
	}

	public Object fromJSON2List(String json, Class<?> classType) throws Exception {
		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(json);
		if (classType == null) {
			return json2List(jsonElement, Map.class);
		}
		else {
			return json2List(jsonElement, classType);
		}
	}
	
	private Object json2List(JsonElement jsonElement, Class<?> classType) throws Exception {
		// getAsJsonArray throws IllegalStateException when the root is not an array. An empty
		// array [] is rejected with a RuntimeException instead of giving an empty list.
		JsonArray jsonArray = jsonElement.getAsJsonArray();
		if (jsonArray == null || jsonArray.size() == 0) {
			throw new RuntimeException("JSON数据格式有误,无法解析成集合对象");
		}
		Gson gson = GsonBuilder.build();
		List<Object> resultList = new ArrayList<Object>();
		// Elements are converted one at a time with the same class, so a two-element array with a
		// bean class gives a List of two beans in array order.
		for (int i = 0; i < jsonArray.size(); i++){
			JsonElement element =jsonArray.get(i);
			Object obj = json2Object(gson, element, classType);
			resultList.add(obj);
		}
		return resultList;
	}

	public Object fromJSON2Map(Reader reader, Class<?> classType) throws Exception {
		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(reader);
		// A root that is not a JSON object makes getAsJsonObject throw before json2Map runs.
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		if (classType == null) {
			return json2Map(jsonObject, Map.class);
		}
		else {
			return json2Map(jsonObject, classType);
		}
	}

	public Object fromJSON2Map(String json, Class<?> classType) throws Exception {
		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(json);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		if (classType == null) {
			return json2Map(jsonObject, Map.class);
		}
		else {
			return json2Map(jsonObject, classType);
		}
	}
	
	private Object json2Map(JsonObject jsonObject, Class<?> classType) throws Exception {
		if (jsonObject == null) {
			throw new RuntimeException("JSON数据格式有误!");
		}
		// Each value is converted with classType, so {"a":{...},"b":{...}} with Map.class gives
		// keys a and b, each holding a Map. HashMap keeps no key order.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Gson gson = GsonBuilder.build();
		for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
			String key = entry.getKey();
			JsonElement element = entry.getValue();
			resultMap.put(key, json2Object(gson, element, classType));
		}
		return resultMap;
	}
	
	private Object json2Object(Gson gson, JsonElement jsonElement, Class<?> classType) {
		return gson.fromJson(jsonElement, classType);
	}

	/**
	 * A bare JSON value is accepted here. null returns null, and a boolean, number or string
	 * returns the Java value while ignoring classType. For example, input 42 returns a Number even
	 * when classType is a bean.
	 */
	public Object fromJSON2Object(Reader reader, Class<?> classType) throws Exception {
		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(reader);
		if (JsonNull.class.isInstance(jsonElement)) {
			return null;
		}
		else if (JsonPrimitive.class.isInstance(jsonElement)) {
			JsonPrimitive jp = (JsonPrimitive) jsonElement;
			if (jp.isBoolean()) {
				return jp.getAsBoolean();
			}
			if (jp.isNumber()) {
				return jp.getAsNumber();
			}
			if (jp.isString()) {
				return jp.getAsString();
			}
			else {
				return jp;
			}
		}
		// An array root reaches this line and makes getAsJsonObject throw IllegalStateException.
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		Gson gson = GsonBuilder.build();
		if (classType == null) {
			return json2Object(gson, jsonObject, Map.class);
		}
		else {
			return json2Object(gson, jsonObject, classType);
		}
	}

	public Object fromJSON2Object(String json, Class<?> classType) throws Exception {
		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(json);
		// Needs an object root: a null, primitive or array root makes getAsJsonObject throw.
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		Gson gson = GsonBuilder.build();
		if (classType == null) {
			return json2Object(gson, jsonObject, Map.class);
		}
		else {
			return json2Object(gson, jsonObject, classType);
		}
	}
	
	/**
	 * Created when the class initializes. The private constructor below keeps it the only
	 * instance.
	 */
	private static JSONUtils instance = new JSONUtils();

	private JSONUtils() {}
	// Escapes like JavaScript's escape(): %XX below 256, %uXXXX otherwise
	public String escape(String src) {
		int i;
		char j;

		StringBuffer tmp = new StringBuffer();
		// One input char becomes at most six output chars (%uXXXX), so the buffer never has to
		// grow.
		tmp.ensureCapacity(src.length() * 6);

		for (i = 0; i < src.length(); i++) {
			j = src.charAt(i);
			// These checks follow Unicode, so a cased letter such as é stays literal. Uncased
			// letters, spaces and all punctuation are escaped.
			if (Character.isDigit(j) || Character.isLowerCase(j) || Character.isUpperCase(j)) {
				tmp.append(j);
			} else if (j < 256) {
				tmp.append("%");
				// Pads to two hex digits: a tab (9) becomes %09 and a space (32) becomes %20.
				if (j < 16) {
					tmp.append("0");
				}
				tmp.append(Integer.toString(j, 16));
			} else {
				tmp.append("%u");
				String uTmp = Integer.toString(j, 16);
				// Chars from 256 up have three or four hex digits, so kLen is 0 or 1. For example,
				// U+20AC becomes %u20ac in lowercase.
				int kLen = 4 - uTmp.length();
				for (int k = 0; k < kLen; k++) {
					tmp.append("0");
				}
				tmp.append(uTmp);
			}
		}
		return tmp.toString();
	}
}
