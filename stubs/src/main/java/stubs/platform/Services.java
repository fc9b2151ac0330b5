/*
 * Part of the stand-in for the platform host (the host is not part of this product): the registry of
 * the services that the kernel stand-in created, each with its id.
 */
package stubs.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Services {

	private static final Pattern ID_FILTER = Pattern.compile("\\(id=([^)]*)\\)");

	private static final List<Object> services = new CopyOnWriteArrayList<Object>();

	private static final Map<Object, String> ids = new ConcurrentHashMap<Object, String>();

	private Services() {
	}

	public static void register(Object service, String id) {
		services.add(service);
		ids.put(service, id);
	}

	/**
	 * The first service of the type that the filter ("(id=...)", or null or empty for any) matches;
	 * null when there is none.
	 */
	public static <T> T get(Class<T> type, String filter) {
		String id = null;
		if (filter != null && !filter.isEmpty()) {
			Matcher m = ID_FILTER.matcher(filter);
			id = m.matches() ? m.group(1) : filter;
		}
		for (T service : getAll(type)) {
			if (id == null || id.equals(ids.get(service))) {
				return service;
			}
		}
		return null;
	}

	public static <T> List<T> getAll(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Object service : services) {
			if (type.isInstance(service)) {
				list.add(type.cast(service));
			}
		}
		return list;
	}

	/**
	 * The services of a type that the host cannot name at compile time (the platform's own
	 * interfaces), by the type's name; none when no such type is loaded.
	 */
	public static List<Object> getAll(String typeName) {
		try {
			return new ArrayList<Object>(getAll(Class.forName(typeName, false, Services.class.getClassLoader())));
		} catch (ClassNotFoundException e) {
			return new ArrayList<Object>();
		}
	}
}
