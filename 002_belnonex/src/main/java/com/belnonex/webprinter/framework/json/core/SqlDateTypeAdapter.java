/*
 * Converts java.sql.Date to and from JSON. Reading goes through DateTypeAdapter and wraps the
 * resulting instant. Writing formats only the calendar day.
 */
package com.belnonex.webprinter.framework.json.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * java.sql.Date类型序列化，序列化成yyyy-MM-dd格式；读入时也接受带时间的格式。
 */
public class SqlDateTypeAdapter implements JsonSerializer<java.sql.Date>,
		JsonDeserializer<java.sql.Date> {

	private final DateTypeAdapter dates = new DateTypeAdapter();

	@Override
	public java.sql.Date deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// DateTypeAdapter does the parsing, so this class accepts exactly the text formats it
		// does.
		Date date = dates.deserialize(json, typeOfT, context);
		// Keeps the instant in milliseconds; any time of day that was parsed stays inside the
		// java.sql.Date.
		return new java.sql.Date(date.getTime());
	}

	@Override
	public JsonElement serialize(java.sql.Date src, Type typeOfSrc,
			JsonSerializationContext context) {
		// A fresh SimpleDateFormat on each call, since that class is not thread-safe. It formats
		// in the JVM's default time zone and drops the time of day.
		return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").format(src));
	}

}
