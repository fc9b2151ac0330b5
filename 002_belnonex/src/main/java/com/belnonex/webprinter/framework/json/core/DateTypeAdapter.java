/*
 * Gson adapter that writes Date as yyyy-MM-dd HH:mm:ss and reads either that form or a bare
 * yyyy-MM-dd, trying the patterns in order.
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
 * Date类型序列化，序列化成yyyy-MM-dd HH:mm:ss格式。
 * 
 *
 */
public class DateTypeAdapter implements JsonSerializer<Date>,
		JsonDeserializer<Date> {

	/**
	 * Order matters: parse ignores trailing text, so trying the date-only pattern first would read
	 * a full timestamp as midnight and drop its time.
	 */
	private static final String[] patterns = { "yyyy-MM-dd HH:mm:ss","yyyy-MM-dd" };

	@Override
	public Date deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		Date date = null;
		for (String pattern : patterns) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			try {
				date = sdf.parse(json.getAsString());
			} catch (Exception e) {
			}
			// A failed parse leaves date null, so the loop moves on to the next pattern; the
			// exception is thrown only after both have failed.
			if(date != null){
				return date;
			}
		}
		throw new JsonParseException("Unknow date format:"+json.getAsString());
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc,
			JsonSerializationContext context) {
		// This always uses the full pattern, so a date-only input is written back with a 00:00:00
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat(patterns[0]);
		String timeStr = sdf.format(src);
		return new JsonPrimitive(timeStr);
	}

}
