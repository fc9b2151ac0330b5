/*
 * Stand-in for the platform's kernel (an OSGi-style host, the maker's, not part of this product).
 * startup() creates the platform's services (the classes marked @OsgiService in the product's
 * packages on the class path) and its web controllers (@Controller), sets their @OsgiWired fields,
 * runs the schemas (IDatabaseSchema) on the platform's database (stubs.platform.Database), serves
 * HTTP on 127.0.0.1:39899 (stubs.platform.HttpHost) and WDR there (stubs.platform.WdrSide), calls
 * BeanLifeCycle.init on each service, hands SystemReadyEvent to the listeners whose @EventFilter takes
 * it, and runs until the program exits. It loads no plugin archives: the services come from the class
 * path.
 */
package com.belnonex.kernel;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.logging.v1_0_0.api.LogFactory;
import com.belnonex.mvc.annotation.v1_0_0.annotation.Controller;
import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.framework.beans.BeanUtil;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventFilter;
import com.belnonex.webprinter.framework.event.EventListener;
import com.belnonex.webprinter.uniman.api.v1_0_0.IDatabaseSchema;
import com.belnonex.webprinter.wdr.impl.SnowFlakeIdService;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;
import stubs.platform.Database;
import stubs.platform.Directory;
import stubs.platform.EndpointSchema;
import stubs.platform.HttpHost;
import stubs.platform.LicenceServer;
import stubs.platform.MailSettings;
import stubs.platform.MessageWindow;
import stubs.platform.NotifyGroups;
import stubs.platform.ReportSchema;
import stubs.platform.Services;
import stubs.platform.WdrSessions;
import stubs.platform.WdrSide;

public class Kernel {

	private static final Log log = LogFactory.getLog(Kernel.class);

	/**
	 * Where the services and controllers are looked for: the product's packages.
	 */
	private static final String PRODUCT_PACKAGES = "com.belnonex";

	/**
	 * The platform's own event for "everything is up", dispatched by the host.
	 */
	private static final String SYSTEM_READY_EVENT = "com.belnonex.repository.watcher.event.v1_0_0.SystemReadyEvent";

	public void startup() throws Exception {
		Services.register(new MessageWindow(), "MessageBox");
		Services.register(new LicenceServer(), "ProductCheckService");
		Database database = new Database();
		Services.register(database, "DataSourceService");
		Services.register(new EndpointSchema(), "EndpointSchema");
		// The project's own id service (002), which nothing else registers on the platform.
		Services.register(new SnowFlakeIdService(), "IdService");
		Services.register(new MailSettings(), "EmailConfigService");
		WdrSide wdr = new WdrSide();
		Services.register(wdr, "WdrSide");
		Services.register(new NotifyGroups(), "NotifyGroupService");
		Services.register(new WdrSessions(), "WdrMemorySessionStore");
		Services.register(new ReportSchema(), "ReportSchema");
		Services.register(new Directory(), "PlatformDepartmentAndUserService");
		List<Object> controllers = new ArrayList<Object>();
		try (ScanResult scan = new ClassGraph().enableAnnotationInfo().acceptPackages(PRODUCT_PACKAGES).scan()) {
			for (Class<?> type : scan.getClassesWithAnnotation(OsgiService.class.getName()).loadClasses()) {
				Object service = create(type);
				if (service != null) {
					Services.register(service, type.getAnnotation(OsgiService.class).id());
				}
			}
			for (Class<?> type : scan.getClassesWithAnnotation(Controller.class.getName()).loadClasses()) {
				Object controller = create(type);
				if (controller != null) {
					controllers.add(controller);
				}
			}
		}
		for (Object service : Services.getAll(Object.class)) {
			wire(service);
		}
		for (Object controller : controllers) {
			wire(controller);
		}
		database.runSchemas(Services.getAll(IDatabaseSchema.class));

		HttpHost http = new HttpHost(controllers);
		// Other stand-ins add their servlets to the host's one context through this service.
		Services.register(http.getContext(), "http");
		wdr.mount(http.getContext());
		http.start();

		for (BeanLifeCycle bean : Services.getAll(BeanLifeCycle.class)) {
			try {
				bean.init();
			} catch (Exception | Error e) {
				log.error("Init failed: " + bean.getClass().getName(), e);
			}
		}
		// What the services' init left on the event thread (the tray adds its icon there) runs
		// before the platform counts as up.
		if (!GraphicsEnvironment.isHeadless()) {
			EventQueue.invokeAndWait(() -> {
			});
		}
		dispatch((Event) Class.forName(SYSTEM_READY_EVENT).getDeclaredConstructor().newInstance());
		log.info("Platform ready on http://127.0.0.1:" + HttpHost.PORT);
		http.join();
	}

	private static Object create(Class<?> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException | Error e) {
			log.error("Cannot create " + type.getName(), e);
			return null;
		}
	}

	/**
	 * Sets each @OsgiWired field: a Log gets the class's Log, a List every service of its type, any
	 * other field the first service of its type that the query matches.
	 */
	private static void wire(Object bean) throws IllegalAccessException {
		for (Field field : BeanUtil.getFields(bean.getClass())) {
			OsgiWired wired = field.getAnnotation(OsgiWired.class);
			if (wired == null) {
				continue;
			}
			Object value;
			if (field.getType() == Log.class) {
				value = LogFactory.getLog(bean.getClass());
			} else if (field.getType() == List.class) {
				Class<?> type = wired.type() != Object.class ? wired.type() : elementType(field);
				value = Services.getAll(type);
			} else {
				value = Services.get(field.getType(), wired.query());
			}
			if (value == null) {
				if (!wired.ignoreIfNotFound()) {
					log.info("No service for " + bean.getClass().getName() + "." + field.getName() + " (" + field.getType().getName() + ")");
				}
				continue;
			}
			field.setAccessible(true);
			field.set(bean, value);
		}
	}

	private static Class<?> elementType(Field field) {
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (element instanceof Class) {
				return (Class<?>) element;
			}
		}
		return Object.class;
	}

	/**
	 * Hands the event to each listener service whose @EventFilter names its type (or that has none).
	 */
	private static void dispatch(Event event) {
		for (EventListener listener : Services.getAll(EventListener.class)) {
			EventFilter filter = listener.getClass().getAnnotation(EventFilter.class);
			boolean takes = filter == null;
			for (Class<?> type : filter == null ? new Class<?>[0] : filter.value()) {
				takes |= type.isInstance(event);
			}
			if (!takes) {
				continue;
			}
			try {
				listener.on(event);
			} catch (RuntimeException | Error e) {
				log.error("Listener failed: " + listener.getClass().getName(), e);
			}
		}
	}
}
