/*
 * Drives AbstractWdrPeer's send path end to end without a network. Each Peer records an outgoing
 * frame in wire and hands it straight to the other peer's onMessage. The @BeforeAll setup
 * registers the in-VM event container and the listeners in BeanContext so the receiving peer can
 * answer a ping; user.home is moved to a temp folder before any listener is created. send() links
 * two peers, sends a request and completes a future from the response callback. packet() opens a
 * recorded frame so the test can check its signature, flag and encrypted body.
 */
package com.belnonex.webprinter.wdr.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.event.invm.InVMEventContainer;
import com.belnonex.webprinter.utils.DigitalEnvelop;
import com.belnonex.webprinter.utils.ObjectBinarySerializer;
import com.belnonex.webprinter.utils.SelfCipher;
import com.belnonex.webprinter.utils.Sha;
import com.belnonex.webprinter.wdr.impl.AbstractWdrPeer;
import com.belnonex.webprinter.wdr.listeners.PingEventListener;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.PingCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.google.gson.Gson;

import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Two peers wired back to back: what one sends, the other receives, as the client and its endpoint
 * do over the WebSocket.
 */
public class WdrPeerTest {

	static class Peer extends AbstractWdrPeer {
		final String key;
		final List<String> wire = new CopyOnWriteArrayList<>();
		/**
		 * The peer that receives this peer's frames. send() sets it in both directions, so the
		 * response has a way back.
		 */
		Peer other;

		Peer(String key, String password) {
			this.key = key;
			WdrEndpoint endpoint = new WdrEndpoint();
			// Both peers hold the same password, and the test decrypts the sent body with it.
			endpoint.setPassword(password);
			setEndpoint(endpoint);
		}

		@Override
		protected String getKey() {
			return key;
		}

		@Override
		protected void internalSend(String id, String data) {
			wire.add(data);
			// Calls the other peer directly, as a WebSocket would deliver the frame.
			other.onMessage(data);
		}

		@Override
		public void disconnect() {
		}
	}

	@BeforeAll
	public static void startTheClientsListeners() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		BeanContext.register(new InVMEventContainer());
		OverallWdrEventListener overall = new OverallWdrEventListener();
		BeanContext.register(overall);
		BeanContext.register(new PingEventListener());
		// refreshListeners must run after the listeners above are registered so that it picks them
		// up.
		overall.refreshListeners();
	}

	static CompletableFuture<WdrMessage<ResponseCommand>> send(Peer from, Peer to, AbstractCommand command) {
		from.other = to;
		to.other = from;
		WdrMessage<AbstractCommand> request = WdrMessage.newRequest();
		request.setBody(command);
		CompletableFuture<WdrMessage<ResponseCommand>> answer = new CompletableFuture<>();
		// The callback completes the future when the response arrives, or fails it with the error.
		from.send(null, request, new WdrResponseCallback() {
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				answer.complete(response);
			}

			public void onError(Throwable reason) {
				answer.completeExceptionally(reason);
			}
		});
		return answer;
	}

	static Packet packet(String frame) {
		// A frame is a SelfCipher-encoded JSON Packet; dec removes that layer before Gson maps it.
		return new Gson().fromJson(SelfCipher.dec(frame), Packet.class);
	}

	@Test
	public void aRequestGoesSignedAndEncryptedAndItsAnswerComesBack() throws Exception {
		Peer client = new Peer("client-key", "endpoint-password");
		Peer endpoint = new Peer("endpoint-key", "endpoint-password");

		WdrMessage<ResponseCommand> answer = send(client, endpoint, new PingCommand()).get(5, TimeUnit.SECONDS);
		// The ping listener's response carries success=true in its data map.
		assertEquals(Boolean.TRUE, answer.getBody().getData().get("success"));

		Packet request = packet(client.wire.get(0));
		// v is Sha.enc of the sender's key with the packet's t value appended.
		assertEquals(Sha.enc("client-key" + request.getT()), request.getV());
		// e is 1 for this request, whose body s is encrypted with the endpoint password.
		assertEquals(1, request.getE());
		String json = DigitalEnvelop.getInstance().aesdec(request.getS(), "endpoint-password");
		WdrMessage<?> sent = (WdrMessage<?>) ObjectBinarySerializer.getInstance().deserialize(new StringReader(json));
		assertEquals("REQ", sent.getType());
		assertEquals("WDR_PING", sent.getBody().getCmd());
		// The answer carries the same id as the request it replies to.
		assertEquals(answer.getId(), sent.getId());
	}
}
