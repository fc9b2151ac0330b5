/*
 * Part of the stand-in for the platform host (the host is not part of this product): its WDR side.
 * The host serves WDR at /api/wdr on its own HTTP server with the endpoint's stand-in
 * (stubs.endpoint), which answers the commands it knows from its data. Beside those:
 * - a command that it does not answer is handed, as a WdrMessageEvent, to the platform's WDR
 *   listeners (the IWdrEventListener services) that support it, which answer through the event;
 *   none: the answer "unsupported command";
 * - LOOKUP finds this endpoint and the online server (Anyprinter_Cloud), which it stands in for
 *   (the platform reaches the online server through its endpoint): a command for either comes
 *   straight here. The online server's ONLINE_SEND_MESSAGE (a message for platform users) is
 *   logged and answered with the number of users it names;
 * - the platform runs the uniman's services, so it is the uniman and controller of every client
 *   that asks (CLIENT_INQUIRY_UNIMAN);
 * - each login of a client (not a test connection) writes the client's row of the endpoint's table
 *   t_endpoint_connected_client; a client is in session while it is logged in (WdrSessions).
 * The platform's own WDR client is the client's WdrClientServiceImpl, registered as the platform's
 * WdrClientService, with the client beans it looks up in BeanContext, the in-VM event container
 * ("invm") and the platform's event listeners there. It connects to the endpoint at the address of
 * the platform's setting webprinter.lite.serverip (this machine), which it reads as a system property.
 */
package stubs.platform;

import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.logging.v1_0_0.api.LogFactory;
import com.belnonex.webprinter.config.impl.ConfigServiceImpl;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.framework.event.EventListener;
import com.belnonex.webprinter.framework.event.invm.InVMEventContainer;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.uniman.model.v1_0_0.cmd.ClientInquiryUnimanCommand;
import com.belnonex.webprinter.wdr.api.IWdrEventListener;
import com.belnonex.webprinter.wdr.api.IWdrPeer;
import com.belnonex.webprinter.wdr.api.IdService;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.api.v1_0_0.WdrSessionStore;
import com.belnonex.webprinter.wdr.impl.PlatformClientDataServiceImpl;
import com.belnonex.webprinter.wdr.impl.WdrClientServiceImpl;
import com.belnonex.webprinter.wdr.model.v1_0_0.ControllerNode;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.LoginCmd;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.LookupCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.servlet.ServletContextHandler;

import stubs.endpoint.EndpointData;
import stubs.endpoint.EndpointStandIn;
import stubs.endpoint.WdrConnection;

public class WdrSide {

	/** The setting of the endpoint's address that the platform's WDR client reads. */
	public static final String SERVER_IP = "webprinter.lite.serverip";

	/** The online server's serial number, as the platform's WDR client names it. */
	public static final String ONLINE_SERVER = "Anyprinter_Cloud";

	private static final Log log = LogFactory.getLog(WdrSide.class);

	private final EndpointStandIn endpoint;

	private final PlatformClientDataServiceImpl boundUsers = new PlatformClientDataServiceImpl();

	public WdrSide() throws IOException {
		String address = GlobalEnvironment.getInstance().get(SERVER_IP);
		if (address != null) {
			System.setProperty(SERVER_IP, address);
		}
		BeanContext.register(new InVMEventContainer());
		BeanContext.register(new ConfigServiceImpl());
		BeanContext.register(boundUsers);
		BeanContext.register(Services.get(IdService.class, null));
		WdrClientServiceImpl client = new WdrClientServiceImpl();
		BeanContext.register(client);
		Services.register(client, "WdrClientService");

		endpoint = new EndpointStandIn(EndpointData.load(null), Files.createTempDirectory("endpoint-files"));
		EndpointStandIn.CommandHandler login = endpoint.handler(LoginCmd.COMMAND);
		endpoint.handle(LoginCmd.COMMAND, (from, command) -> {
			Map<String, Object> answer = login.handle(from, command);
			if (!((LoginCmd) command).isTestConnection()) {
				connected(from, (LoginCmd) command);
			}
			return answer;
		});
		endpoint.handle(ClientInquiryUnimanCommand.COMMAND, (from, command) -> {
			ControllerNode controller = new ControllerNode();
			controller.setControllerSn(endpoint.getData().sn);
			return Map.of("success", Boolean.TRUE, "controller", controller);
		});
		endpoint.handle("ONLINE_SEND_MESSAGE", (from, command) -> {
			Gson gson = new Gson();
			Map<?, ?> message = gson.fromJson(gson.toJson(command), Map.class);
			List<?> users = (List<?>) message.get("platformUsers");
			log.info("Message " + message.get("purpose") + " for " + users + ": " + message.get("datas"));
			return Map.of("success", Boolean.TRUE, "users", users == null ? 0 : users.size());
		});
		endpoint.fallback(this::handOn);
	}

	/**
	 * Serves WDR on the host's context. The platform's event listeners (created by now) join the
	 * in-VM event container, and the bound users' store opens.
	 */
	public void mount(ServletContextHandler context) {
		for (EventListener listener : Services.getAll(EventListener.class)) {
			BeanContext.register(listener);
		}
		boundUsers.init();
		endpoint.mount(context);
	}

	public EndpointStandIn getEndpoint() {
		return endpoint;
	}

	/** The session of the logged-in client with the serial number; null when it is not connected. */
	public WdrSessionStore.WdrClientInfo session(String sn) {
		for (WdrConnection client : endpoint.clients()) {
			if (client.getLogin().getSn().equals(sn) && !client.getLogin().isTestConnection()) {
				return new WdrSessionStore.WdrClientInfo() {
				};
			}
		}
		return null;
	}

	private void connected(WdrConnection from, LoginCmd login) {
		String sql = "INSERT INTO t_endpoint_connected_client (sn, ip, client_name, os, os_user, cur_version, updated_date) VALUES (?, ?, ?, ?, ?, ?, ?)"
				+ " ON DUPLICATE KEY UPDATE ip = VALUES(ip), client_name = VALUES(client_name), os = VALUES(os), os_user = VALUES(os_user),"
				+ " cur_version = VALUES(cur_version), updated_date = VALUES(updated_date)";
		try (Connection c = Services.get(DataSourceService.class, null).getDataSource().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, login.getSn());
			ps.setString(2, from.getSession().getRemoteAddress().getAddress().getHostAddress());
			ps.setString(3, login.getName());
			ps.setString(4, login.getOs());
			ps.setString(5, login.getOsUser());
			ps.setString(6, login.getVersion());
			ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		} catch (Exception e) {
			log.warn("The connected client " + login.getSn() + " was not recorded", e);
		}
	}

	private void handOn(WdrConnection from, WdrMessage<Command> request) {
		Command command = request.getBody();
		if (command instanceof LookupCommand) {
			String sn = ((LookupCommand) command).getLookupSn();
			WdrMessage<ResponseCommand> response = WdrMessage.newResponse(request.getId());
			boolean found = endpoint.getData().sn.equals(sn) || ONLINE_SERVER.equals(sn);
			response.getBody().getData().put("found", found);
			if (found) {
				WdrRoute path = WdrRoute.build();
				path.append(sn);
				response.getBody().setPath(path);
			}
			from.send(response);
			return;
		}
		WdrMessageEvent event = new WdrMessageEvent(peer(from), request.getId(), command.getCmd(), command, null);
		boolean taken = false;
		for (IWdrEventListener listener : Services.getAll(IWdrEventListener.class)) {
			if (listener.supports(event, command.getCmd())) {
				taken = true;
				try {
					listener.onWdrEvent(event);
				} catch (RuntimeException e) {
					log.error("WDR listener failed: " + listener.getClass().getName(), e);
					from.send(WdrMessage.newErrorResponse(request.getId(), String.valueOf(e.getMessage())));
				}
			}
		}
		if (!taken) {
			from.send(WdrMessage.newErrorResponse(request.getId(), "unsupported command " + command.getCmd()));
		}
	}

	/** The client's connection as the peer that a WdrMessageEvent replies to. */
	private static IWdrPeer peer(WdrConnection from) {
		return new IWdrPeer() {
			@Override
			public void send(WdrRoute route, WdrMessage<?> message, WdrResponseCallback callback) {
				from.send(message);
			}

			@Override
			public void onMessage(String message) {
			}

			@Override
			public void setEndpoint(WdrEndpoint endpoint) {
			}

			@Override
			public WdrEndpoint getEndpoint() {
				return null;
			}

			@Override
			public boolean ping() {
				return from.isConnected();
			}

			@Override
			public void disconnect() {
				from.getSession().close();
			}
		};
	}
}
