/*
 * Converts java.sql.Timestamp to and from JSON by delegating both ways to DateTypeAdapter. A
 * timestamp and a Date of the same instant therefore read and write alike.
 */
package com.belnonex.webprinter.framework.json.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Timestamp类型序列化，与Date一样序列化成yyyy-MM-dd HH:mm:ss格式。
 */
public class TimestampTypeAdapter implements JsonSerializer<Timestamp>,
		JsonDeserializer<Timestamp> {

	private final DateTypeAdapter dates = new DateTypeAdapter();

	@Override
	public Timestamp deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		Date date = dates.deserialize(json, typeOfT, context);
		// Built from milliseconds, so the nanos field holds only the milliseconds' share.
		return new Timestamp(date.getTime());
	}

	@Override
	public JsonElement serialize(Timestamp src, Type typeOfSrc,
			JsonSerializationContext context) {
		// A Timestamp is a Date, so DateTypeAdapter writes it as it would a Date of that instant.
		return dates.serialize(src, typeOfSrc, context);
	}

}
