/*
 * Converts Calendar values to and from JSON strings in the yyyy-MM-dd HH:mm:ss pattern, using the
 * default time zone in both directions; any parse failure becomes a JsonParseException.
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
import java.util.Calendar;
import java.util.Date;

public class CalendarTypeAdapter implements JsonSerializer<Calendar>,JsonDeserializer<Calendar> {

	private static final String patten = "yyyy-MM-dd HH:mm:ss";

	@Override
	public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// must not be shared between concurrent calls.
		SimpleDateFormat sdf = new SimpleDateFormat(patten);
		try {
			Date date = sdf.parse(json.getAsString());
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			return c;
		} catch (Exception e) {
			throw new JsonParseException(e);
		}
	}

	@Override
	public JsonElement serialize(Calendar src, Type typeOfSrc,
			JsonSerializationContext context) {
		SimpleDateFormat sdf = new SimpleDateFormat(patten);
		// Only the instant is kept and it is formatted in the default time zone, so a Calendar set
		// to another zone comes back in the default one.
		Date date = src.getTime();
		String timeStr = sdf.format(date);
		return new JsonPrimitive(timeStr);
	}

}
