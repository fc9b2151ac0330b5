/*
 * Part of the stand-in for the platform host (the host is not part of this product): its HTTP server
 * on 127.0.0.1:39899 (Jetty), one ServletContextHandler with sessions, to which other stand-ins can
 * add their servlets (the kernel registers it as a service). Routes:
 * - /admin/showConsole: the desktop tray opens the console;
 * - /admin?_tgt_=<ticket>: the first AuthenticationProvider that takes the ticket gives the session's
 *   principal; /admin then shows the console page (the signed-in user, the @MenuItem entries and the
 *   plugins (IPlugin) with their settings pages, each marked where the licence refuses it);
 * - /admin/data?provider=<id>&dataId=<id>: the choices of the DataProvider that supports the id;
 * - any other path: the controllers' @RequestMapping methods; a @SecurityConstraint route needs a
 *   signed-in session whose principal every AuthorityProvider (if any) grants the route's roles,
 *   and a @FunctionRequired route (or controller), or a plugin's settings page, needs the licence
 *   (ProductCheckService) to grant its functions. A method that returns a view name is answered with the view's name and its
 *   model as JSON.
 * The platform's interfaces (the tray, the authentication and authority providers) live in the
 * platform module, which the host cannot name: it calls them by name.
 */
package stubs.platform;

import com.belnonex.http.netty.v1_0_0.servlet.DelegateHttpRequest;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.logging.v1_0_0.api.LogFactory;
import com.belnonex.mvc.annotation.v1_0_0.annotation.RequestMapping;
import com.belnonex.mvc.api.v1_0_0.model.ModelAndView;
import com.belnonex.mvc.menu.v1_0_0.annotation.MenuItem;
import com.belnonex.mvc.security.v1_0_0.annotation.SecurityConstraint;
import com.belnonex.webprinter.data.api.v1_0_0.DataProvider;
import com.belnonex.webprinter.framework.mvc.api.Principal;
import com.belnonex.webprinter.license.api.v1_0_0.ProductCheckService;
import com.belnonex.webprinter.license.model.v1_0_0.FunctionRequired;
import com.belnonex.webprinter.platform.api.v1_0_0.controller.BaseController;
import com.belnonex.webprinter.plugin.spi.v1_0_0.IPlugin;
import com.belnonex.webprinter.plugin.spi.v1_0_0.ISettingConfig;

import java.io.IOException;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class HttpHost {

	/**
	 * The port that the platform's code names (the tray's console URL, the launcher's second start).
	 */
	public static final int PORT = 39899;

	private static final String AUTHENTICATION_PROVIDER = "com.belnonex.webprinter.auth.api.v1_0_0.AuthenticationProvider";

	private static final String AUTHORITY_PROVIDER = "com.belnonex.webprinter.auth.api.v1_0_0.AuthorityProvider";

	private static final String DESKTOP_TRAY = "com.belnonex.webprinter.desktop.api.v1_0_0.DesktopTray";

	private static final Log log = LogFactory.getLog(HttpHost.class);

	private final Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));

	private final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);

	/** The controller method of each path. */
	private final Map<String, Object[]> routes = new HashMap<String, Object[]>();

	/** The controller methods that are @MenuItem entries. */
	private final List<Method> menu = new ArrayList<Method>();

	private interface Action {
		void run(HttpServletRequest request, HttpServletResponse response) throws Exception;
	}

	public HttpHost(List<Object> controllers) {
		for (Object controller : controllers) {
			addRoutes(controller);
		}
		menu.sort(Comparator.comparingInt(method -> method.getAnnotation(MenuItem.class).order()));
		context.addServlet(servlet(this::showConsole), "/admin/showConsole");
		context.addServlet(servlet(this::admin), "/admin");
		context.addServlet(servlet(this::data), "/admin/data");
		ServletHolder routes = servlet(this::route);
		routes.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		context.addServlet(routes, "/");
		server.setHandler(context);
	}

	public ServletContextHandler getContext() {
		return context;
	}

	public void start() throws Exception {
		server.start();
	}

	public void join() throws InterruptedException {
		server.join();
	}

	private static ServletHolder servlet(Action action) {
		return new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
				try {
					action.run(request, response);
				} catch (IOException | ServletException | RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new ServletException(e);
				}
			}
		});
	}

	private void addRoutes(Object controller) {
		RequestMapping base = controller.getClass().getAnnotation(RequestMapping.class);
		for (Method method : controller.getClass().getMethods()) {
			RequestMapping mapping = method.getAnnotation(RequestMapping.class);
			if (mapping == null) {
				continue;
			}
			for (String prefix : paths(base)) {
				for (String path : paths(mapping)) {
					routes.put(prefix + path, new Object[] { controller, method });
				}
			}
			if (method.isAnnotationPresent(MenuItem.class)) {
				menu.add(method);
			}
		}
	}

	private static String[] paths(RequestMapping mapping) {
		return mapping == null || mapping.value().length == 0 ? new String[] { "" } : mapping.value();
	}

	private void showConsole(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.info("Console requested from " + request.getRemoteAddr());
		List<Object> trays = Services.getAll(DESKTOP_TRAY);
		if (trays.isEmpty()) {
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "No desktop tray");
			return;
		}
		try {
			Class.forName(DESKTOP_TRAY).getMethod("openConsole").invoke(trays.get(0));
		} catch (InvocationTargetException e) {
			log.error("The tray could not open the console", e.getCause());
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The tray could not open the console: " + e.getCause());
			return;
		}
		text(response, "Console opened\n");
	}

	private void admin(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		String ticket = request.getParameter("_tgt_");
		if (ticket != null) {
			Principal principal = validate(ticket);
			if (principal == null) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unknown or expired ticket");
				return;
			}
			session.setAttribute(Principal.ATTR_PRINCIPAL_IN_SESSION, principal);
			session.setAttribute(Principal.ATTR_USER_IN_SESSION, principal.getUser());
		}
		Principal principal = principal(request);
		if (principal == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not signed in");
			return;
		}
		StringBuilder page = new StringBuilder("Console\nSigned in: ").append(principal.getUserId()).append('\n');
		for (Method method : menu) {
			MenuItem item = method.getAnnotation(MenuItem.class);
			page.append(item.text()).append("\t/").append(item.path()).append(licensed(method, method.getDeclaringClass()) ? "" : "\tnot licensed").append('\n');
		}
		for (IPlugin plugin : Services.getAll(IPlugin.class)) {
			page.append("Plugin ").append(plugin.getQualifyName()).append(licensed(plugin.getClass()) ? "" : "\tnot licensed").append('\n');
			for (ISettingConfig setting : plugin.settings()) {
				page.append('\t').append(setting.getLabel()).append('\t').append(setting.getUrl()).append(licensed(plugin, setting) ? "" : "\tnot licensed").append('\n');
			}
		}
		text(response, page.toString());
	}

	/**
	 * Whether the licence grants the functions that the elements' @FunctionRequired name (all
	 * together); true when they name none.
	 */
	private static boolean licensed(AnnotatedElement... elements) {
		List<String> functions = new ArrayList<String>();
		for (AnnotatedElement element : elements) {
			FunctionRequired required = element.getAnnotation(FunctionRequired.class);
			if (required != null) {
				functions.addAll(Arrays.asList(required.value()));
			}
		}
		return functions.isEmpty() || Services.get(ProductCheckService.class, null).check(functions);
	}

	/** A settings page needs the functions of its getUrl and of its plugin's class. */
	private static boolean licensed(IPlugin plugin, ISettingConfig setting) throws NoSuchMethodException {
		return licensed(plugin.getClass(), setting.getClass().getMethod("getUrl"));
	}

	private static Principal principal(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		return session == null ? null : (Principal) session.getAttribute(Principal.ATTR_PRINCIPAL_IN_SESSION);
	}

	private void data(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (principal(request) == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not signed in");
			return;
		}
		for (DataProvider provider : Services.getAll(DataProvider.class)) {
			if (provider.supportDataIds().contains(request.getParameter("provider"))) {
				BaseController.write(response, provider.getData(request.getParameter("dataId")));
				return;
			}
		}
		response.sendError(HttpServletResponse.SC_NOT_FOUND, "No data provider");
	}

	private static Principal validate(String ticket) throws Exception {
		for (Object provider : Services.getAll(AUTHENTICATION_PROVIDER)) {
			Principal principal = (Principal) Class.forName(AUTHENTICATION_PROVIDER).getMethod("validate", String.class).invoke(provider, ticket);
			if (principal != null) {
				return principal;
			}
		}
		return null;
	}

	private void route(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String path = request.getRequestURI().substring(request.getContextPath().length());
		Object[] route = routes.get(path);
		if (route == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		Method method = (Method) route[1];
		SecurityConstraint constraint = method.getAnnotation(SecurityConstraint.class);
		if (constraint != null) {
			Principal principal = principal(request);
			if (principal == null) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not signed in");
				return;
			}
			for (Object provider : Services.getAll(AUTHORITY_PROVIDER)) {
				if (!(Boolean) Class.forName(AUTHORITY_PROVIDER).getMethod("check", Principal.class, String[].class).invoke(provider, principal, constraint.value())) {
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "Not allowed: " + String.join(", ", constraint.value()));
					return;
				}
			}
		}
		boolean licensed = licensed(method, method.getDeclaringClass());
		for (IPlugin plugin : Services.getAll(IPlugin.class)) {
			for (ISettingConfig setting : plugin.settings()) {
				licensed &= !setting.getUrl().equals(path) || licensed(plugin, setting);
			}
		}
		if (!licensed) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "Not licensed");
			return;
		}
		ModelAndView mav = new ModelAndView();
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			if (types[i] == HttpServletRequest.class) {
				args[i] = new DelegateHttpRequest(request);
			} else if (types[i] == HttpServletResponse.class) {
				args[i] = response;
			} else if (types[i] == ModelAndView.class) {
				args[i] = mav;
			}
		}
		Object view;
		try {
			view = method.invoke(route[0], args);
		} catch (InvocationTargetException e) {
			throw new ServletException(e.getCause());
		}
		if (view instanceof String) {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("view", view);
			body.put("model", mav.getModel());
			BaseController.write(response, body);
		}
	}

	private static void text(HttpServletResponse response, String text) throws IOException {
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(text);
	}
}
