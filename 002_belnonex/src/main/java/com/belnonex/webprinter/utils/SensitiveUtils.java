/*
 * Hides fields annotated with SensitiveField in one of two ways: toJSON leaves them out of the
 * Gson output, and desensitize sets them to null in place. desensitize walks collections, map keys
 * and values, and the fields of Serializable objects recursively. It shares one identity-based
 * visited set per thread, so shared or cyclic references are handled once; the outermost call
 * creates that set and removes it when it finishes.
 */
package com.belnonex.webprinter.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnonex.webprinter.framework.beans.BeanUtil;
import com.belnonex.webprinter.wdr.model.v1_0_0.desensitive.SensitiveField;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SensitiveUtils {

	private static Log logger = LogFactory.getLog(SensitiveUtils.class);

	private static final ThreadLocal<Set<Object>> visited = new ThreadLocal<Set<Object>>();

	private static GsonBuilder builder = new GsonBuilder();
	static {
		// The exclusion applies only to serialization, and the builder is shared, so every Gson
		// made in toJSON skips annotated fields.
		builder.addSerializationExclusionStrategy(new ExclusionStrategy() {

			@Override
			public boolean shouldSkipField(FieldAttributes fa) {
				SensitiveField anno = fa.getAnnotation(SensitiveField.class);
				if (anno != null) {
					return true;
				}
				return false;
			}

			@Override
			public boolean shouldSkipClass(Class<?> cls) {

				return false;
			}
		});
	}

	public static String toJSON(Object o) {
		Gson gson = builder.create();
		String s = gson.toJson(o);
		return s;
	}

	public static void desensitize(Object o) {
		if (o == null) {
			return;
		}
		Set<Object> seen = visited.get();
		// Only the call that finds no set on this thread owns it; nested calls reuse it. The
		// finally block clears it, so the next top-level call starts empty even after an
		// exception.
		boolean root = seen == null;
		if (root) {
			seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
			visited.set(seen);
		}
		// Comparison is by identity: two equal but distinct objects are both visited, while an
		// object already seen, such as a parent referenced by its child, returns here.
		if (!seen.add(o)) {
			return;
		}
		try {
			if (Collection.class.isInstance(o)) {
				Collection<Object> c = (Collection<Object>) o;
				desensitizeCollection(c);
			} else if (Map.class.isInstance(o)) {
				Map<Object, Object> map = (Map<Object, Object>) o;
				desensitizeMap(map);
			} else {
				desensitizeObject(o);
			}
		} finally {
			if (root) {
				visited.remove();
			}
		}
	}

	private static void desensitizeCollection(Collection<Object> c) {
		for (Object o : c) {
			desensitize(o);
		}
	}

	private static void desensitizeMap(Map<Object, Object> map) {
		for (Map.Entry<Object, Object> entry : map.entrySet()) {
			desensitize(entry.getKey());
			desensitize(entry.getValue());
		}
	}

	/**
	 * Instances of these types and their subclasses, such as Integer or any exception, are not
	 * walked.
	 */
	private static Class<?>[] ignoreClasses = new Class<?>[] { String.class, Date.class, Number.class, Exception.class,
			Error.class };

	private static boolean isRawType(Object o) {
		if (o == null) {
			return true;
		}
		if (o.getClass().isPrimitive()) {
			return true;
		}
		for (Class<?> cls : ignoreClasses) {
			if (cls.isInstance(o)) {
				return true;
			}
		}
		return false;
	}

	private static void desensitizeObject(Object o) {
		if (isRawType(o)) {
			return;
		}
		// Objects that are not Serializable are left untouched, along with everything they
		// reference.
		if (!Serializable.class.isInstance(o)) {
			return;
		}
		List<Field> fields = BeanUtil.getFields(o.getClass());
		for (Field field : fields) {
			field.setAccessible(true);
			SensitiveField anno = field.getAnnotation(SensitiveField.class);
			if (anno != null) {
				// Annotated fields are cleared, not descended into; a primitive field cannot take
				// null, so that failure is only logged.
				desensitizeField(field, o, anno);
				continue;
			}
			try {
				Object v = field.get(o);
				desensitize(v);
			} catch (Exception | Error e) {
				logger.warn(e);
			}
		}
	}

	private static void desensitizeField(Field field, Object o, SensitiveField anno) {
		try {
			field.set(o, null);
		} catch (Exception | Error e) {
			logger.warn(e);
		}
	}

}
