/*
 * Part of the endpoint server's stand-in (see EndpointStandIn); it is not part of the product. One
 * client's WebSocket at /api/wdr, speaking the WDR protocol with the project's own classes: each
 * frame is SelfCipher(JSON of a Packet) whose s is the Base64 of a Java-serialised WdrMessage (AES
 * through DigitalEnvelop when e is 1) and whose v is Sha(key + t). It ACKs every REQ and RSP, checks
 * that a request is signed with the key the client logged in with (the login carries that key; a
 * request sent before the login waits up to 3 s for it), answers it through the stand-in's handler for its command, and sends the stand-in's pushes,
 * handing their answers back.
 */
package stubs.endpoint;

import com.belnonex.webprinter.framework.json.exec.JSONUtils;
import com.belnonex.webprinter.utils.DigitalEnvelop;
import com.belnonex.webprinter.utils.ObjectBinarySerializer;
import com.belnonex.webprinter.utils.SelfCipher;
import com.belnonex.webprinter.utils.Sha;
import com.belnonex.webprinter.wdr.api.Packet;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.LoginCmd;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseErrorCommand;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class WdrConnection extends WebSocketAdapter {

	private static final ExecutorService workers = Executors.newCachedThreadPool();

	private final EndpointStandIn endpoint;

	/** The client's login, once it has sent one signed with the key it carries. */
	private volatile LoginCmd login;

	/** Opened by the login: a request the client sends on a new socket before its login waits for it. */
	private final CountDownLatch loggedIn = new CountDownLatch(1);

	/** Pushes waiting for the client's answer, by message id. */
	private final Map<String, CompletableFuture<ResponseCommand>> pending = new ConcurrentHashMap<>();

	/** Pushes not yet ACKed, by message id. */
	private final Map<String, Boolean> unacked = new ConcurrentHashMap<>();

	WdrConnection(EndpointStandIn endpoint) {
		this.endpoint = endpoint;
	}

	public LoginCmd getLogin() {
		return login;
	}

	@Override
	public void onWebSocketConnect(Session session) {
		super.onWebSocketConnect(session);
		endpoint.connected(this);
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		super.onWebSocketClose(statusCode, reason);
		endpoint.disconnected(this);
		pending.values().forEach(answer -> answer.completeExceptionally(new IOException("closed: " + reason)));
	}

	@Override
	public void onWebSocketText(String frame) {
		Packet packet;
		WdrMessage<Command> message;
		try {
			packet = (Packet) JSONUtils.getInstance().fromJSON2Object(SelfCipher.dec(frame), Packet.class);
			String json = packet.getE() == 1 ? DigitalEnvelop.getInstance().aesdec(packet.getS(), endpoint.getData().password)
					: packet.getS();
			message = (WdrMessage<Command>) ObjectBinarySerializer.getInstance().deserialize(new StringReader(json));
		} catch (Exception e) {
			System.err.println("Unreadable frame: " + e);
			return;
		}
		String id = message.getId();
		if ("ACK".equals(message.getType())) {
			unacked.remove(id);
			return;
		}
		send(WdrMessage.newAck(id));
		if ("RSP".equals(message.getType())) {
			CompletableFuture<ResponseCommand> answer = pending.remove(id);
			if (answer == null) {
				return;
			}
			if (message.getBody() instanceof ResponseErrorCommand) {
				answer.completeExceptionally(new Exception(((ResponseErrorCommand) message.getBody()).getReason()));
			} else {
				answer.complete((ResponseCommand) message.getBody());
			}
		} else if ("REQ".equals(message.getType())) {
			workers.submit(() -> answer(packet, message));
		}
	}

	private void answer(Packet packet, WdrMessage<Command> request) {
		Command command = request.getBody();
		if (!(command instanceof LoginCmd)) {
			try {
				loggedIn.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		String key = command instanceof LoginCmd ? ((LoginCmd) command).getKey() : login == null ? null : login.getKey();
		WdrMessage<?> reply;
		if (key == null) {
			reply = WdrMessage.newErrorResponse(request.getId(), "not logged in");
		} else if (!Sha.enc(key + packet.getT()).equals(packet.getV())) {
			reply = WdrMessage.newErrorResponse(request.getId(), "bad signature");
		} else {
			if (command instanceof LoginCmd) {
				login = (LoginCmd) command;
				loggedIn.countDown();
			}
			if (endpoint.handOn(this, request)) {
				return;
			}
			try {
				WdrMessage<ResponseCommand> response = WdrMessage.newResponse(request.getId());
				response.getBody().getData().putAll(endpoint.handle(this, command));
				reply = response;
			} catch (Exception e) {
				reply = WdrMessage.newErrorResponse(request.getId(), String.valueOf(e.getMessage()));
			}
		}
		send(reply);
	}

	/**
	 * Sends a command to this client; the future completes with its answer, or fails when the client
	 * does not ACK it within 3 s, answers with an error or goes away.
	 */
	public CompletableFuture<ResponseCommand> push(Command command) {
		WdrMessage<Command> request = WdrMessage.newRequest();
		request.setBody(command);
		CompletableFuture<ResponseCommand> answer = new CompletableFuture<>();
		pending.put(request.getId(), answer);
		unacked.put(request.getId(), Boolean.TRUE);
		CompletableFuture.delayedExecutor(3, TimeUnit.SECONDS).execute(() -> {
			if (unacked.remove(request.getId()) != null && pending.remove(request.getId()) != null) {
				answer.completeExceptionally(new IOException("no ACK for " + command.getCmd()));
			}
		});
		send(request);
		return answer;
	}

	/** Sends the message to this client. */
	public void send(WdrMessage<?> message) {
		EndpointData data = endpoint.getData();
		try {
			Packet packet = new Packet();
			String t = Long.toString(System.currentTimeMillis(), 36);
			packet.setT(t);
			packet.setV(Sha.enc(data.key + t));
			StringWriter json = new StringWriter();
			ObjectBinarySerializer.getInstance().serialize(message, json);
			if (data.password.isEmpty()) {
				packet.setS(json.toString());
			} else {
				packet.setE(1);
				packet.setS(DigitalEnvelop.getInstance().aesenc(json.toString(), data.password));
			}
			String frame = SelfCipher.enc(JSONUtils.getInstance().toJSON(packet));
			synchronized (this) {
				getRemote().sendString(frame);
			}
		} catch (Exception e) {
			System.err.println("Cannot send " + message.getType() + " " + message.getId() + ": " + e);
		}
	}
}
