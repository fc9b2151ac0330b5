/*
 * Turns WdrMessages into signed, optionally encrypted wire strings and back, and runs the request,
 * ACK and response exchange. Subclasses supply getKey and internalSend, and pass received strings
 * to onMessage. send hands work to _send on a pool; a REQ there registers an ACK lock and
 * callback, then blocks until the ACK comes. onMessage hands work to _onMessage on a second pool,
 * which releases ACK locks, acknowledges other messages, completes response callbacks and
 * dispatches requests as WdrMessageEvents. The pools and the registries keyed by message id are
 * shared statically by all peers.
 */
package com.belnonex.webprinter.wdr.impl;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.framework.json.exec.JSONUtils;
import com.belnonex.webprinter.framework.serialize.ObjectSerializer;
import com.belnonex.webprinter.utils.AsyncLock;
import com.belnonex.webprinter.utils.DigitalEnvelop;
import com.belnonex.webprinter.utils.GlobalEventContainer;
import com.belnonex.webprinter.utils.ObjectBinarySerializer;
import com.belnonex.webprinter.utils.SelfCipher;
import com.belnonex.webprinter.utils.SensitiveUtils;
import com.belnonex.webprinter.utils.Sha;
import com.belnonex.webprinter.wdr.api.IWdrPeer;
import com.belnonex.webprinter.wdr.api.Packet;
import com.belnonex.webprinter.wdr.api.WdrBroadcastCallbackRegistry;
import com.belnonex.webprinter.wdr.api.WdrCallback;
import com.belnonex.webprinter.wdr.api.WdrCallbackRegistry;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.PingCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseErrorCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.ex.NoAckException;
import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * The stackless implementation of {@link IWdrPeer}
 * 
 * @see {@link IWdrPeer}
 */
public abstract class AbstractWdrPeer implements IWdrPeer {
	
	/**
	 * A REQ holds its thread here for up to 3000 ms waiting for an ACK. Incoming messages use a
	 * separate pool, so ACKs can still be handled while every sender thread is waiting.
	 */
	private static ExecutorService executor ;
	
	private static ExecutorService receiveExecutor ;
	
	
	static{
		// The default is 64, overridden by wdr.concurrent.thread.max. A non-numeric value throws
		// while the class initialises, so the class fails to load.
		int defaultThreads = 64 ;
		String maxStr = GlobalEnvironment.getInstance().get("wdr.concurrent.thread.max" , Integer.toString(defaultThreads));
		if(StringUtils.isNotEmpty(maxStr)){
			defaultThreads = Integer.parseInt(maxStr);
		}
		executor = Executors.newFixedThreadPool(defaultThreads);
		receiveExecutor = Executors.newFixedThreadPool(defaultThreads);
	}
	
	
	protected Log logger = LogFactory.getLog(getClass());
	protected WdrEndpoint endpoint;
	private static ObjectSerializer serializer = ObjectBinarySerializer
			.getInstance();
	
	
	/**
	 * Returns at once; failures and timeouts reach only the callback.
	 */
	@Override
	public final void send(final WdrRoute route, final WdrMessage<?> request,
			final WdrResponseCallback callback) {
		executor.submit(new Runnable() {
			
			@Override
			public void run() {
				_send(route , request, callback);
			}
		});
	}
	
	/**
	 * The IOException is rethrown unchecked, so _send's catch passes it to the callback.
	 */
	private String toJson(Object o){
		StringWriter w = new StringWriter();
		try {
			serializer.serialize(o, w);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return w.toString();
	}
	
	/**
	 * In _onMessage this exception is not caught, so that message's task ends with no further
	 * handling.
	 */
	private Object fromJson(String json){
		StringReader r = new StringReader(json);
		try {
			Object o = serializer.deserialize(r);
			return o ;
		}catch(Exception e){
			logger.warn("serilaizer json failure ->" + json);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hashed together with the packet timestamp into the V field.
	 */
	protected abstract String getKey();

	private void _send(WdrRoute route, WdrMessage<?> request,
			WdrResponseCallback callback) {

		final String password = endpoint.getPassword();
		try {
			Packet packet = new Packet();

			// With a null route P stays unset, and the receiver reads an empty P as having no
			// path.
			if (route != null) {
				String sRoute = toJson(route);
				packet.setP(sRoute);
			}

			long now = System.currentTimeMillis();
			// A base-36 timestamp; for example, 1000 ms becomes "rs" (27×36 + 28).
			String t = Long.toString(now, 36);
			packet.setT(t);

			String key = getKey();
			// String.valueOf turns a null key into "null" instead of throwing.
			String vRaw = new StringBuilder(String.valueOf(key)).append(t).toString();
			String v = Sha.enc(vRaw);
			packet.setV(v);

			if (logger.isInfoEnabled()) {
				String type = request.getType();
				if(!"ACK".equals(type)){
					String target = "" ;
					if(endpoint!=null && endpoint.getUri()!=null){
						target = endpoint.getUri().getHost();
						int port = endpoint.getUri().getPort();
						if(port > 0){
							target += ":" + port ;
						}
						
					}
					logger.info(new StringBuilder(">>SEND ")
							.append(target).append("\t")
							.append(SensitiveUtils.toJSON(request)).toString());
				}
			}

			// Stamps the version onto AbstractCommand bodies before they are serialized, so it
			// travels in the JSON.
			String currentVersion = GlobalEnvironment.getInstance().get("mainframe.version");
			Command body = request.getBody();
			if(AbstractCommand.class.isInstance(body)){
				AbstractCommand versionedCommand = (AbstractCommand)body;
				versionedCommand.setCv(currentVersion);
			}
			
			String json = toJson(request);

			// E=1 tells the receiver to decrypt S with its own endpoint password, so both ends
			// need the same password.
			if (StringUtils.isNotEmpty(password)) {
				String encrypted = DigitalEnvelop.getInstance()
						.aesenc(json, password);
				packet.setE(1);
				packet.setS(encrypted);
			} else {
				packet.setE(0);
				packet.setS(json);
			}

			String packetJson = JSONUtils.getInstance().toJSON(packet);
			// The whole packet JSON goes through SelfCipher; the receiver undoes that first.
			String enc = SelfCipher.enc(packetJson);

			AsyncLock ackLock = AsyncLock.newLock();

			// Registered before sending, so an ACK or answer that comes back at once finds them.
			if ("REQ".equals(request.getType())) {
				WdrCallbackRegistry.getInstance().registerLock(request.getId(), ackLock);
				if (callback != null) {
					WdrCallbackRegistry.getInstance().register(request.getId(), callback);
				}
			}

			internalSend(request.getId(), enc);

			if ("REQ".equals(request.getType())) {
				String id = request.getId();
				logger.info(new StringBuilder("Wait for ack of ").append(id)
						.toString());
				// lock returns true on timeout. If the ACK arrives, the response callback stays
				// registered until a matching RSP removes it.
				boolean timedout = ackLock.lock(3000);
				logger.info(new StringBuilder("Release lock ").append(id)
						.toString());
				if (timedout) { //lock.unlock has not been invoked.
					if (callback != null) {
						callback.onError(new NoAckException(id));
					}
					WdrCallbackRegistry.getInstance().remove(id);
				}
			}
		} catch (Exception e) {
			// Any failure while building or sending goes to the callback.
			logger.error("" , e);
			if (callback != null) {
				callback.onError(e);
			}
		}
	}




	@Override
	public final void onMessage(final String message) {
		receiveExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				_onMessage(message);
			}
		});
	}
	
	
	
	/**
	 * The steps run in reverse of _send: SelfCipher, packet JSON, optional AES, message JSON. A
	 * packet dropped at the first two steps gets no ACK, so its sender times out.
	 */
	private void _onMessage(String message) {
		final String rawMessage = message ;
		Packet packet;
		
			try {
				message = SelfCipher.dec(message);
			} catch (Exception e) {
				logger.error(message, e);
				return;
			}
			try {
				packet = (Packet) JSONUtils.getInstance().fromJSON2Object(message,
						Packet.class);
			} catch (Exception e) {
				logger.warn(String.format("%s incorrect json", message), e);
				return;
			}
			
			String json = packet.getS();
			if (packet.getE() == 1) {
				json = DigitalEnvelop.getInstance().aesdec(json,
						endpoint.getPassword());
			}
			
			WdrMessage<Command> wdrMessage = (WdrMessage<Command>)fromJson(json);

			if (logger.isInfoEnabled()) {
				String type = wdrMessage.getType();
				if(!"ACK".equals(type)){
					String target = "" ;
					if(endpoint!=null && endpoint.getUri()!=null){
						target = new StringBuilder().append(endpoint.getUri().getHost()).append(":").append(endpoint.getUri().getPort()).toString();
					}
					try {
						logger.info(new StringBuilder(target).append(" >>RECV\t")
								.append(SensitiveUtils.toJSON(wdrMessage))
								.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			String id = wdrMessage.getId();
			String messageType = wdrMessage.getType();
			// ACKs are never acknowledged, so acknowledgements cannot loop.
			if ("ACK".equals(messageType)) {
				acknowledge(id);
			} else {// handler
				// Every REQ and RSP is acknowledged before it is handled, so the sender's 3000 ms
				// wait ends even if handling is slow.
				sendAck(id);

				String sPath = packet.getP();
				WdrRoute path = null;
				if (StringUtils.isNotEmpty(sPath)) {
					path = (WdrRoute)fromJson(sPath);
				}
				String cmd = wdrMessage.getBody().getCmd();
				if ("RSP".equals(messageType)) {
					WdrCallback<Object> callback = null ;
					String broadcastId = null;
					// Broadcast callbacks are read with get and stay registered for more
					// responses. Plain responses remove the callback stored under the request id,
					// which the response carries.
					if ("WDR_RSP".equals(cmd)) {// response
						final ResponseCommand respcmd = (ResponseCommand) wdrMessage.getBody();
						broadcastId = respcmd.getBroadcastId();
					}
					if(StringUtils.isNotEmpty(broadcastId)){
						callback = (WdrCallback<Object>) WdrBroadcastCallbackRegistry.getInstance().get(broadcastId);
					} else {
						callback = (WdrCallback<Object>) WdrCallbackRegistry.getInstance().remove(id);
					}
						 
					// Commands other than WDR_RSP_ERR and WDR_RSP reach neither branch.
					if ("WDR_RSP_ERR".equals(cmd)) {// exception
						final ResponseErrorCommand errcmd = (ResponseErrorCommand) wdrMessage.getBody();
						String reason = errcmd.getReason();
						if(callback!=null){
							callback.onError(new Exception(reason));
						}
					} else if ("WDR_RSP".equals(cmd)) {
						ResponseCommand command = (ResponseCommand) wdrMessage.getBody();
						
						WdrMessage<ResponseCommand> responseMessage = WdrMessage.newResponse(id);
						responseMessage.setBody(command);
						if(callback!=null){
							callback.onSuccess(responseMessage);
						}
					}
					
					// A no-op hook here; subclasses get the id and the raw wire string.
					respond(id, rawMessage);
				}
				if ("REQ".equals(messageType)) {
					 
					final WdrRoute thePath = path;
					// Handlers can answer through the event's reply.
					GlobalEventContainer.getInstance().dispatch(new WdrMessageEvent(this, id, cmd, wdrMessage.getBody() , thePath));

				}
				return;
			}

	}

	protected void respond(String id, String message) {

	};

	/*
	 * Acknowledgement logic. Found corresponding locker in
	 * {@link WdrCallbackRegistry} , and remove it for further using.
	 * {@link AsyncLock#unlock()} will be called.
	 */
	protected void acknowledge(String id) {
		// Removing the lock means a duplicate ACK finds nothing and is ignored.
		AsyncLock lock = WdrCallbackRegistry.getInstance().removeLock(id);
		if (lock != null) {
			logger.info(new StringBuilder("Unlocking ack ").append(id)
					.toString());
			lock.unlock();
		}
	}

	/*
	 * Sends an acknowledgement for the message with the given id.
	 */
	protected void sendAck(String id) {
		// An ACK is not a REQ, so _send neither registers it nor waits.
		send(null, WdrMessage.newAck(id), null);
	}


	@Override
	public WdrEndpoint getEndpoint() {
		return endpoint;
	}

	@Override
	public void setEndpoint(WdrEndpoint endpoint) {
		this.endpoint = endpoint;
	}

	
	/**
	 * Returns true only if a response arrives within 1000 ms, although _send's own ACK wait lasts
	 * 3000 ms.
	 */
	@Override
	public boolean ping() {
		WdrMessage<PingCommand> request = WdrMessage.newRequest();
		PingCommand ping = new PingCommand();
		request.setBody(ping);
		
		final AtomicBoolean result = new AtomicBoolean(Boolean.FALSE.booleanValue());
		final CountDownLatch latch = new CountDownLatch(1);
		
		send(null ,request , new WdrResponseCallback() {

			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				result.set(true);
				//Ping has been end , release the lock
				latch.countDown(); 
			}

			@Override
			public void onError(Throwable reason) {
				latch.countDown();
				reason.printStackTrace();
				if (logger.isDebugEnabled()) {
					logger.debug("", reason);
				}
			}
		});
		try {
			latch.await(1000, TimeUnit.MILLISECONDS);//block and wait 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(logger.isInfoEnabled())
			logger.info(new StringBuilder("line 315 ping success = ").append(result.get()).toString());
		return result.get();
	}
	
	/**
	 * Delivers the encoded string; the id is available to subclasses.
	 */
	protected abstract void internalSend(String id, String data);



}
