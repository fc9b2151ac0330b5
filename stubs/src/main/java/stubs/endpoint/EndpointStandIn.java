/*
 * Stand-in for the endpoint server that the desktop client talks to (the maker's server, not rebuilt
 * and not part of the product). On one Jetty server it serves:
 * - the WDR WebSocket at /api/wdr (WdrConnection): it answers each request through the handler
 *   registered for its command (handle(name, handler); EndpointCommands registers the ones the
 *   client's start needs, UserCommands and DeviceCommands those of its login window, menus and
 *   devices), from its data (EndpointData) and from what the clients told it; a request that no
 *   handler answers goes to the fallback that another stand-in may set (fallback(...));
 * - the file service /strato.file.remote/ENDPOINT/put2 (FilePutServlet), storing what it receives;
 * - an mDNS registration of _anyprinter._tcp, so that the client's server window lists it where
 *   multicast works.
 * It pushes a command to the logged-in clients when told to: push(command) from code, or a line
 * "push NAME [ARGS...]" on its standard input for the commands registered with pushable(NAME, maker).
 *
 * Another stand-in can create it and mount(context) its servlets on its own Jetty context; main starts
 * it alone on 127.0.0.1:39899 (the setting endpoint.host binds another address):
 *   EndpointStandIn [DATA.json]   (the shipped endpoint-data.json if none)
 */
package stubs.endpoint;

import com.belnonex.webprinter.framework.json.exec.JSONUtils;
import com.belnonex.webprinter.utils.SelfCipher;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.PingCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.QueryClientInfoCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class EndpointStandIn {

	public static final int PORT = 39899;

	/** Answers one command of a client: the data of its ResponseCommand. A thrown exception's message is the reason of a ResponseErrorCommand. */
	public interface CommandHandler {
		Map<String, Object> handle(WdrConnection from, Command command) throws Exception;
	}

	/** Takes a request that no handler answers, and answers it itself (WdrConnection.send). */
	public interface Fallback {
		void take(WdrConnection from, WdrMessage<Command> request);
	}

	private final EndpointData data;

	private final Path files;

	private final Map<String, CommandHandler> handlers = new ConcurrentHashMap<>();

	private volatile Fallback fallback;

	private final Map<String, Function<String[], Command>> pushables = new ConcurrentHashMap<>();

	private final Set<WdrConnection> connections = ConcurrentHashMap.newKeySet();

	/** Each client's requests, in order, by the client's sn. */
	private final Map<String, List<Command>> received = new ConcurrentHashMap<>();

	/** The shared devices (by name) that each client added by a share code, by the client's sn. */
	private final Map<String, Set<String>> shared = new ConcurrentHashMap<>();

	/** The aliases (by device name) that each client gave the shared devices it added, by the client's sn. */
	private final Map<String, Map<String, String>> aliases = new ConcurrentHashMap<>();

	/** Stores what the file service receives under the folder files. */
	public EndpointStandIn(EndpointData data, Path files) {
		this.data = data;
		this.files = files;
		EndpointCommands.register(this);
		CacCommands.register(this);
		UserCommands.register(this);
		DeviceCommands.register(this);
		pushable(PingCommand.COMMAND, args -> new PingCommand());
		pushable(QueryClientInfoCommand.COMMAND, args -> new QueryClientInfoCommand());
	}

	public EndpointData getData() {
		return data;
	}

	public Path getFiles() {
		return files;
	}

	/** Answers the command of this name with the handler, in place of any handler it had. */
	public void handle(String command, CommandHandler handler) {
		handlers.put(command, handler);
	}

	/** The handler of the command of this name; null when it has none. */
	public CommandHandler handler(String command) {
		return handlers.get(command);
	}

	/** Hands the requests that no handler answers to the fallback, instead of answering "unsupported command". */
	public void fallback(Fallback fallback) {
		this.fallback = fallback;
	}

	/** Lets the console push the command of this name, made by the maker from the words after it. */
	public void pushable(String command, Function<String[], Command> maker) {
		pushables.put(command, maker);
	}

	/** Adds the WDR WebSocket and the file service to the context. */
	public void mount(ServletContextHandler context) {
		context.addServlet(new ServletHolder(new WebSocketServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public void configure(WebSocketServletFactory factory) {
				factory.getPolicy().setMaxTextMessageSize(64 * 1024 * 1024);
				factory.getPolicy().setIdleTimeout(3_600_000);
				factory.setCreator((request, response) -> new WdrConnection(EndpointStandIn.this));
			}
		}), "/api/wdr");
		context.addServlet(new ServletHolder(new FilePutServlet(files)), "/strato.file.remote/ENDPOINT/put2");
	}

	Map<String, Object> handle(WdrConnection from, Command command) throws Exception {
		record(from, command);
		CommandHandler handler = handlers.get(command.getCmd());
		if (handler == null) {
			throw new UnsupportedOperationException("unsupported command " + command.getCmd());
		}
		return handler.handle(from, command);
	}

	/** Hands the request to the fallback when no handler answers its command; false when it did not. */
	boolean handOn(WdrConnection from, WdrMessage<Command> request) {
		Command command = request.getBody();
		if (fallback == null || handlers.containsKey(command.getCmd())) {
			return false;
		}
		record(from, command);
		fallback.take(from, request);
		return true;
	}

	private void record(WdrConnection from, Command command) {
		received.computeIfAbsent(from.getLogin().getSn(), k -> new CopyOnWriteArrayList<>()).add(command);
	}

	/** The commands a client has sent, in order (empty when it sent none). */
	public List<Command> received(String clientSn) {
		return new ArrayList<>(received.getOrDefault(clientSn, List.of()));
	}

	/** The names of the shared devices that the client added by a share code (a set the share-code handlers fill). */
	public Set<String> sharedWith(String clientSn) {
		return shared.computeIfAbsent(String.valueOf(clientSn), k -> ConcurrentHashMap.newKeySet());
	}

	/** The aliases that the client gave its shared devices, by device name (a map the share-code handlers fill). */
	public Map<String, String> aliases(String clientSn) {
		return aliases.computeIfAbsent(String.valueOf(clientSn), k -> new ConcurrentHashMap<>());
	}

	void connected(WdrConnection connection) {
		connections.add(connection);
	}

	void disconnected(WdrConnection connection) {
		connections.remove(connection);
	}

	/** The connections whose client has logged in. */
	public List<WdrConnection> clients() {
		List<WdrConnection> list = new ArrayList<>();
		for (WdrConnection connection : connections) {
			if (connection.getLogin() != null) {
				list.add(connection);
			}
		}
		return list;
	}

	/** Pushes the command to every logged-in client; their answers by client sn. */
	public Map<String, CompletableFuture<ResponseCommand>> push(Command command) {
		Map<String, CompletableFuture<ResponseCommand>> answers = new HashMap<>();
		for (WdrConnection client : clients()) {
			answers.put(client.getLogin().getSn(), client.push(command));
		}
		return answers;
	}

	/** Reads "push NAME [ARGS...]" lines until the end of the input, and prints what the clients answer. */
	public void console(InputStream input) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			Function<String[], Command> maker = words.length > 1 && "push".equals(words[0]) ? pushables.get(words[1]) : null;
			if (maker == null) {
				System.out.println("push one of " + pushables.keySet());
				continue;
			}
			Map<String, CompletableFuture<ResponseCommand>> answers;
			try {
				answers = push(maker.apply(Arrays.copyOfRange(words, 2, words.length)));
			} catch (RuntimeException e) {
				System.out.println("cannot push " + words[1] + ": " + e.getMessage());
				continue;
			}
			if (answers.isEmpty()) {
				System.out.println("no client is logged in");
			}
			answers.forEach((sn, answer) -> answer.whenComplete((response, error) -> {
				try {
					System.out.println(sn + (error != null ? " failed " + words[1] + ": " + error.getMessage()
							: " answered " + words[1] + ": " + JSONUtils.getInstance().toJSON(response.getData())));
				} catch (Exception e) {
					System.out.println(sn + " answered " + words[1] + ": " + response.getData());
				}
			}));
		}
	}

	/** Registers _anyprinter._tcp for the endpoint at the address (null: this machine's first address). */
	public JmDNS announce(InetAddress address, int port) throws IOException {
		JmDNS mdns = JmDNS.create(address);
		Map<String, String> props = new HashMap<>();
		props.put("proto", "endpoint");
		props.put("nn", SelfCipher.enc(data.name));
		props.put("ns", SelfCipher.enc(data.sn));
		props.put("np", Boolean.toString(data.password.isEmpty()));
		mdns.registerService(ServiceInfo.create("_anyprinter._tcp.local.", data.name, port, 0, 0, props));
		return mdns;
	}

	/** Starts a Jetty server at the address, on PORT, with only this endpoint. */
	public Server start(String host) throws Exception {
		Server server = new Server(new InetSocketAddress(host, PORT));
		ServletContextHandler context = new ServletContextHandler();
		mount(context);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		EndpointData data = EndpointData.load(args.length > 0 ? Paths.get(args[0]) : null);
		EndpointStandIn endpoint = new EndpointStandIn(data, Files.createTempDirectory("endpoint-files"));
		String host = System.getProperty("endpoint.host", "127.0.0.1");
		Server server = endpoint.start(host);
		System.out.println("Endpoint " + data.name + " (" + data.sn + ") at ws://" + host + ":" + PORT + "/api/wdr; files in "
				+ endpoint.getFiles());
		InetAddress address = InetAddress.getByName(host);
		new Thread(() -> {
			try {
				endpoint.announce(address.isAnyLocalAddress() ? null : address, PORT);
				System.out.println("Registered _anyprinter._tcp");
			} catch (IOException e) {
				System.out.println("No mDNS registration: " + e);
			}
		}).start();
		endpoint.console(System.in);
		server.join();
	}
}
