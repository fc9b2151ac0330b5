/*
 * Builds Gson instances from one lazily created, shared builder that registers this package's
 * adapters for Date, Calendar, Timestamp and java.sql.Date.
 */
package com.belnonex.webprinter.framework.json.core;

import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * 注册了Date类型特殊的类型适配器的GsonBuilder，请使用它构造Gson。
 * 
 *
 */
public class GsonBuilder {

	/**
	 * Returns a new Gson on each call, all made from the same configured builder.
	 */
	public static Gson build() {
		return getBuilder().create();
	}

	private static com.google.gson.GsonBuilder builder = null;

	/**
	 * Synchronized so that concurrent first calls create and configure the builder only once.
	 */
	private synchronized static com.google.gson.GsonBuilder getBuilder() {
		if (builder == null) {
			builder = new com.google.gson.GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss");
			builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
			builder.registerTypeAdapter(Calendar.class, new CalendarTypeAdapter());
			builder.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter());
			builder.registerTypeAdapter(java.sql.Date.class, new SqlDateTypeAdapter());
		}
		return builder;
	}

}
