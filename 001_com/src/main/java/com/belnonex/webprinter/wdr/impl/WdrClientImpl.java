/*
 * Keeps a WebSocket connection from this machine to a remote endpoint open and logged in, sending
 * messages through the inherited send and internalSend. reconnectEndpoint blocks concurrent
 * attempts, counts retries and calls _reconnectEndpoint, which replaces the socket; once the
 * socket opens, login sends a LoginCmd on its own thread and waits for the reply. A successful
 * login resets the retry count, notifies the observer and starts a heartbeat loop. A failed login,
 * socket error or abnormal close goes through onDisconnectedProcess, which waits retryInterval and
 * reconnects while autoReconnect is on. connectStatus is assigned only in _connectStatusChange,
 * and disconnect turns off both auto reconnect and the heartbeat loop.
 */
package com.belnonex.webprinter.wdr.impl;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.utils.OSUtil;
import com.belnonex.webprinter.utils.AsyncLock;
import com.belnonex.webprinter.utils.EnvUtils;
import com.belnonex.webprinter.utils.GlobalEventContainer;
import com.belnonex.webprinter.utils.NetworkUtil;
import com.belnonex.webprinter.utils.SelfCipher;
import com.belnonex.webprinter.utils.UA;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.ClientLoginSuccessEvent;
import com.belnonex.webprinter.wdr.api.IWdrClient;
import com.belnonex.webprinter.wdr.api.IWdrPeerStateObserver;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Constants;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.HeartbeatCommond;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.LoginCmd;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.ex.NoAckException;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class WdrClientImpl extends AbstractWdrPeer implements IWdrClient {
	private WebSocketClient socketClient;

	private volatile boolean autoReconnect = true;
	/**
	 * Last status passed to _connectStatusChange; -1 until the first change, and reconnectEndpoint
	 * skips connecting while it is 1.
	 */
	private volatile int connectStatus = -1;

	/**
	 * Milliseconds onDisconnectedProcess sleeps before each reconnect attempt.
	 */
	private int retryInterval = 3000;

	/**
	 * Sent in the login command; when true, a successful login starts no heartbeat and dispatches
	 * no ClientLoginSuccessEvent.
	 */
	private boolean testConnection = false;

	private final static int MAX_RETRY_COUNT = 10;
	/**
	 * A value of zero or less makes reconnectEndpoint reset retryCount to MAX_RETRY_COUNT on every
	 * attempt, so attempts never run out.
	 */
	private int maxRetry = MAX_RETRY_COUNT;
	/**
	 * Field initializers run before the constructor body, so this starts at MAX_RETRY_COUNT even
	 * when the constructor passes another maxRetry; the passed value is copied in after the first
	 * successful login.
	 */
	private int retryCount = maxRetry;

	public WdrClientImpl(int maxRetry) {
		this.maxRetry = maxRetry;
	}

	public WdrClientImpl() {

	}

	public boolean isAutoReconnect() {
		return autoReconnect;
	}

	@Override
	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	/**
	 * Run once, on its own thread, when retries run out, then cleared.
	 */
	private Runnable disconnectHandler;

	public void setDisconnectHandler(Runnable disconnectHandler) {
		this.disconnectHandler = disconnectHandler;
	}

	public boolean isGateway() {
		return gateway;
	}

	/**
	 * Reported to the endpoint in the login and heartbeat commands.
	 */
	private boolean gateway;
	private IWdrPeerStateObserver stateObserver;

	private Object connectLock = new Object();
	/**
	 * Set while a reconnect attempt is in progress, so concurrent callers of reconnectEndpoint
	 * return at once.
	 */
	private AtomicBoolean reconnectLock = new AtomicBoolean(Boolean.FALSE);
	private Lock reentranLock = new ReentrantLock();

	@Override
	public void reconnectEndpoint() {
		String url = "";
		if (this.endpoint != null && this.endpoint.getUri() != null) {
			url = this.endpoint.getUri().toString();
		}
		// only one reconnect attempt may run at a time
		try {
			reentranLock.lock();
			// A caller that loses this race returns here, before the second try block, so its
			// finally does not clear the flag held by the running attempt.
			if (!reconnectLock.compareAndSet(Boolean.FALSE, Boolean.TRUE)) {
				if (logger.isInfoEnabled()) {
					logger.info("Wdr ==> reconnect locked " + url);
				}
				return;
			}
		} catch (Exception ex) {
			logger.error("reconnectEndpoint failed", ex);
		} finally {
			reentranLock.unlock();
		}

		try {
			synchronized (connectLock) {
				if (connectStatus == 1) {
					return;
				}
				final AtomicBoolean success = new AtomicBoolean();
				if (connectStatus == 1) {
					return;
				}
				// Each attempt uses up one retry. Example: after a login success with maxRetry 3,
				// retryCount is 3; attempts leave it at 2, 1 and 0 and still connect, and the
				// fourth sees -1 and gives up.
				if (maxRetry > 0)
					this.retryCount--;
				else
					this.retryCount = MAX_RETRY_COUNT;
				if (logger.isInfoEnabled()) {
					String loginfo = String
							.format("Wdr ==>socket connect %s , retry[%d] , gateway[%s],test:" + testConnection, url,
									retryCount, gateway);
					logger.info(loginfo);
				}
				// Out of retries: disconnect turns off auto reconnect, and the handler runs on a
				// new thread rather than under connectLock.
				if (retryCount < 0) {
					this.disconnect();
					if (this.disconnectHandler != null) {
						new Thread(this.disconnectHandler) {
						}.start();

						this.disconnectHandler = null;
					}
					return;
				}

				// Released by the login callback or, if socket setup throws, by the catch below,
				// before this thread reaches lock(3000).
				final AsyncLock lock = AsyncLock.newLock();
				try {
					if (logger.isInfoEnabled()) {
						logger.info("Wdr ==> locked " + url);
					}
					_reconnectEndpoint(new WdrResponseCallback() {

						@Override
						public void onSuccess(WdrMessage<ResponseCommand> response) {
							success.set(true);
							lock.unlock();
						}

						@Override
						public void onError(Throwable reason) {
							success.set(false);
							lock.unlock();
						}
					});
				} catch (Exception ex) {
					logger.error("reconnectEndpoint failed", ex);
					lock.unlock();
				}
				lock.lock(3000);
				if (logger.isInfoEnabled()) {
					logger.info("Wdr ==> unlock " + url);
				}
			}
		} catch (Throwable e) {
			logger.warn("Reconnected faile ==>" + url, e);
		} finally {
			// Cleared on every exit from the second try, including early returns and exceptions,
			// so later reconnects are not locked out.
			reconnectLock.set(Boolean.FALSE);

		}

	}

	/**
	 * Replaces the socket: the old client is closed first, status goes to connecting, and a new
	 * client sends the User-Agent header with a 1000 ms connect timeout. Login only starts from
	 * onOpen, so the callback fires only after the socket has opened and login has finished.
	 */
	private void _reconnectEndpoint(final WdrResponseCallback callback) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", UA.USERAGENT());
		WebSocketClient oldSocketClient = socketClient;
		if (oldSocketClient != null) {
			oldSocketClient.close();
			oldSocketClient.closeConnection(1000, "ZimDestroy");
		}
		_connectStatusChange(Constants.STATE_CONNECTING, null, null);
		socketClient = new WebSocketClient(endpoint.getUri(), new Draft_6455(), headers, 1000) {
			@Override
			public void onOpen(ServerHandshake handshakedata) {
				WdrClientImpl.this.logger.info("Wdr ==>socket opened " + WdrClientImpl.this.endpoint.getUri().toString()
						+ ",now login,test:" + testConnection);
				// login blocks for up to 30000 ms waiting for its reply, so it runs on its own
				// thread instead of the socket's callback thread, which also delivers incoming
				// messages through onMessage.
				new Thread() {
					public void run() {
						login(callback);
					}
				}.start();
			}

			@Override
			public void onMessage(String message) {
				WdrClientImpl.this.onMessage(message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {

				WdrClientImpl.this.logger
						.warn(String.format(
								"Wdr ==> disconnected. uri : %s , close param in->[%d, %s, %b] ,test:"
										+ WdrClientImpl.this.testConnection,
								this.uri.toString(), code, reason, remote));

				// 1000 is a normal close and needs no reconnect
				if (code != 1000) {
					triggerReconnect();
				}
			}

			// Kept per socket instance: when both onError and an abnormal onClose fire, only the
			// first starts a reconnect.
			private boolean reconnectedTriggered = false;

			private synchronized void triggerReconnect() {
				if (reconnectedTriggered) {
					return;
				}
				reconnectedTriggered = true;
				onDisconnectedProcess();
			}

			@Override
			public void onError(Exception ex) {
				WdrClientImpl.this.logger.warn(String.format(
						"Wdr ==> disconnected uri : %s ,test: %s ", this.uri.toString(), WdrClientImpl.this.testConnection, ex.getMessage()));

				if (WdrClientImpl.this.socketClient != null)
					WdrClientImpl.this.logger.error(
							"Wdr ==> connect error,  reason " + ex.getMessage() + " ,  connect uri  : "
									+ WdrClientImpl.this.socketClient.getURI().toString() + ",test:" + testConnection);
				else {
					WdrClientImpl.this.logger.warn(
							"Wdr ==>connect error ,  socketClient is null" + ex.getMessage() + ",test:" + testConnection);
				}

				triggerReconnect();
			}
		};
		// 0 turns off the library's own lost-connection check; liveness is tracked by the
		// heartbeat loop instead.
		socketClient.setConnectionLostTimeout(0);
		socketClient.setReuseAddr(true);
		socketClient.setTcpNoDelay(true);

		// connect() returns without waiting; the outcome arrives through onOpen, onError and
		// onClose.
		socketClient.connect();
		_connectStatusChange(Constants.STATE_CONNECTING, null, null);
	}

	@Override
	public void setPeerStateObserver(IWdrPeerStateObserver observer) {
		this.stateObserver = observer;
	}

	/**
	 * Reports the disconnect, then, if auto reconnect is on, drops the socket and calls
	 * reconnectEndpoint on a new thread after retryInterval ms, checking autoReconnect again after
	 * the sleep so a disconnect() during the wait stops it.
	 */
	private void onDisconnectedProcess() {

		_connectStatusChange(Constants.STATE_DISCONNECTED, null, null);
		if (!autoReconnect) {
			return;
		}
		_connectStatusChange(Constants.STATE_CONNECTING, null, null);
		if (socketClient != null)
			socketClient.close();
		socketClient = null;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(retryInterval);
				} catch (InterruptedException e) {
				}
				if (autoReconnect)
					reconnectEndpoint();
			};
		}.start();

	}

	/**
	 * Sends the login command and waits up to 30000 ms for the reply. On failure it reports
	 * through the callback, the status and the observer and schedules another reconnect; on
	 * success outside test mode it starts heartbeats and dispatches ClientLoginSuccessEvent with
	 * the users sent in the command.
	 */
	private void login(final WdrResponseCallback callback) {

		logger.info(this + " ====== logging in ............................");
		WdrMessage<LoginCmd> request = WdrMessage.newRequest();

		LoginCmd cmd = new LoginCmd();
		boolean prod = EnvUtils.isProduction();
		if (!prod) {
			cmd.setDev(true);
		}

		String host = OSUtil.getHostname();
		cmd.setName(host);
		cmd.setSn(WebprinterIdentity.get().getSn());
		cmd.setKey(WebprinterIdentity.get().getKey());
		cmd.setType("pc");
		cmd.setGateway(gateway);
		cmd.setOs(OSUtil.getOSName());
		cmd.setOsUser(OSUtil.getOSUserName());
		cmd.setTestConnection(testConnection);

		try {
			List<String> eips = NetworkUtil.getLocalIpAddress();
			if (eips != null && !eips.isEmpty()) {
				StringBuffer buf = new StringBuffer();
				for (String eip : eips) {
					buf.append(eip).append(",");
				}
				buf.deleteCharAt(buf.length() - 1);
				String m1= SelfCipher.enc(buf.toString());
				cmd.setM1(m1);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		String version = GlobalEnvironment.getInstance().get("mainframe.version");
		cmd.setVersion(version);

		// Each platform entry is copied into a new PlatformUser; when list() returns null, users
		// stays empty and no users are set on the command.
		List<PlatformUser> users = new ArrayList<>();
		PlatformClientDataService platformService = BeanContext.newInstance(PlatformClientDataService.class);
		if (platformService.list() != null) {
			platformService.list().forEach(entry -> {
				PlatformUser user = new PlatformUser();
				users.add(user);
				user.setEnName(entry.getEnName());
				user.setName(entry.getName());
				user.setPlatformCode(entry.getPlatformCode());
				user.setOpenId(entry.getOpenId());
				user.setTenantId(entry.getTenantId());

			});
			cmd.setUsers(users);
		}

		request.setBody(cmd);
		final AtomicBoolean success = new AtomicBoolean(false);
		final AtomicReference<Throwable> exception = new AtomicReference<Throwable>();
		final CountDownLatch latch = new CountDownLatch(1);
		send(null, request, new WdrResponseCallback() {

			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				// A successful login restores the full retry budget and re-enables the heartbeat
				// loop.
				if (maxRetry > 0)
					WdrClientImpl.this.retryCount = maxRetry;
				else
					WdrClientImpl.this.retryCount = MAX_RETRY_COUNT;
				WdrClientImpl.this._active = true;

				ResponseCommand returnCmd = response.getBody();

				// The reply's data map supplies the sn stored on the endpoint and the name passed
				// to the observer.
				String sn = (String) returnCmd.getData().get("sn");
				endpoint.setClientSn(sn);
				String serverSideName = (String) returnCmd.getData().get("name");

				String ip = socketClient.getURI().getHost();
				Map<String, Object> data = new HashMap<>();
				data.put("name", serverSideName);
				data.put("sn", sn);
				data.put("ip", ip);

				logger.info(this + " ====== login success ............................");
				data.put("isGateway", gateway);
				WdrClientImpl.this._connectStatusChange(Constants.STATE_LOGIN_SUCCESS, sn, serverSideName);

				callback.onSuccess(response);
				success.set(true);

				latch.countDown();

			}

			@Override
			public void onError(Throwable reason) {
				exception.set(reason);
				latch.countDown();
			}
		});
		try {
			// Returns after the reply or after 30000 ms; on a timeout success stays false and
			// exception stays null, both handled below.
			latch.await(30000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {

			logger.warn(String.format(
					"Wdr ==>login to %s wait 15 sec timeout,test:" + testConnection, endpoint.getUri().toString()));
		}
		if (!success.get()) {
			// No reported error means no reply arrived in time, so a NoAckException carrying the
			// request id becomes the reason.
			if (exception.get() == null) {
				exception.set(new NoAckException(request.getId()));
			}
			String errmsg = exception.get().getMessage();
			logger.warn(String.format("Wdr ==>login to %s failed,test:" + testConnection, endpoint.getUri().toString()),
					exception.get());
			// An error message containing 400000- ends the client: disconnect turns off auto
			// reconnect, so the onDisconnectedProcess call below only reports the disconnect.
			if (errmsg.contains("400000-")) {
				this.disconnect();
			}
			callback.onError(new Exception(errmsg));
			_connectStatusChange(Constants.STATE_DISCONNECTED, null, null);
			if (stateObserver != null) {
				stateObserver.onLoginFailed(new Exception(errmsg));
			}

			// Runs on a new thread so this login thread returns instead of sleeping retryInterval.
			new Thread() {
				public void run() {
					onDisconnectedProcess();
				};
			}.start();

		} else {

			if (logger.isInfoEnabled()) {
				logger.info(String.format("Wdr ==>login to %s success,test:" + testConnection,
						endpoint.getUri().toString()));
			}
			if (!testConnection) {
				startPingIfNessessary();
				ClientLoginSuccessEvent event = new ClientLoginSuccessEvent();
				event.setEndpoint(endpoint);
				event.setUsers(users);
				GlobalEventContainer.getInstance().dispatch(event);
			}
		}
	}

	/**
	 * Checked and set under this client's monitor in startPingIfNessessary so at most one
	 * heartbeat loop is started.
	 */
	private boolean pingStarted = false;

	/**
	 * Cleared by disconnect and finalize and set by a successful login; the heartbeat loop exits
	 * when it finds it false at the start of an iteration.
	 */
	private volatile boolean _active = true;

	/**
	 * Sends one heartbeat and returns whether its callback reported success, read after the
	 * callback has unlocked the AsyncLock that this thread locks on.
	 */
	private boolean heartbeat() {

		HeartbeatCommond hb = new HeartbeatCommond();
		hb.setClientSn(WebprinterIdentity.get().getSn());
		hb.setGateway(gateway);
		WdrMessage<HeartbeatCommond> message = WdrMessage.newRequest();
		message.setBody(hb);

		final AtomicBoolean success = new AtomicBoolean();
		final AsyncLock lock = AsyncLock.newLock();

		send(null, message, new WdrResponseCallback() {

			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				// A heartbeat reply confirms the login state. A failure marks the client
				// disconnected and forces a reconnect, unless disconnect() has ended this client.
				_connectStatusChange(Constants.STATE_LOGIN_SUCCESS, endpoint.getClientSn(), endpoint.getName());
				success.set(true);
				lock.unlock();
			}

			@Override
			public void onError(Throwable reason) {
				_connectStatusChange(Constants.STATE_DISCONNECTED, endpoint.getClientSn(), endpoint.getName());
				success.set(false);
				lock.unlock();

				// Runs on the thread delivering the reply; reconnectLock makes this return at once
				// if another attempt is already running.
				if (autoReconnect)
					reconnectEndpoint();

			}
		});
		lock.lock();
		return success.get();
	}

	/**
	 * Sends one heartbeat immediately. The background loop starts only once per client. The
	 * heartbeat is sent without holding this client's lock, which its reply needs
	 * (_connectStatusChange).
	 */
	private void startPingIfNessessary() {

		try {
			heartbeat();
		} catch (Exception | Error e) {
			logger.warn("Wdr ==> heartbeat error,test:" + testConnection, e);

		}

		synchronized (this) {
			if (pingStarted) {
				return;
			}
			pingStarted = true;
		}
		new Thread("Heartbeat-" + endpoint.getUri()) {
			public void run() {

				// _active is checked only here, so a disconnect is noticed after the current sleep
				// ends.
				while (true) {
					if (!_active) {
						break;
					}
					boolean success = false;

					int waitAfterFailure = 5000;
					int waitAfterSuccess = 120000;

					try {
						success = heartbeat();
					} catch (Exception e) {
						logger.warn("", e);
					} catch (Error e) {
						logger.warn("", e);
					} finally {

						// long wait after a good heartbeat, short one after a failure, plus random jitter
						int waitbase = success ? waitAfterSuccess : waitAfterFailure;
						Random r = new Random();
						// Example: after a success the next heartbeat comes 120000 to 239999 ms
						// later, after a failure 5000 to 9999 ms later, since nextInt(waitbase)
						// returns 0 up to waitbase minus 1.
						int jitter = r.nextInt(waitbase);
						try {
							Thread.sleep(waitbase + jitter);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}

			};
		}.start();

	}

	/**
	 * Skipped when the status is unchanged, so the LOGIN_SUCCESS report sent on each heartbeat
	 * notifies the observer only on a real transition. The observer runs while this client's
	 * monitor is held, and statuses other than the three handled are stored without a callback.
	 */
	private synchronized void _connectStatusChange(Integer status, String remoteSn, String name) {
		if (connectStatus == status)
			return;
		connectStatus = status;
		if (stateObserver == null) {
			return;
		}
		if (status == Constants.STATE_DISCONNECTED) {
			stateObserver.onDisconnected();
		} else if (status == Constants.STATE_LOGIN_SUCCESS) {
			stateObserver.onLoginSuccess(remoteSn, name);
		}

		else if (status == Constants.STATE_CONNECTING) {
			stateObserver.onConnecting();
		}
	}

	@Override
	public synchronized void disconnect() {
		this.autoReconnect = false;
		this._active = false;
		try {
			if (socketClient != null) {
				String uri = socketClient.getURI().toString();
				logger.info("Wdr ==>prepare disconnect uri: " + uri + ",test:" + testConnection);
				socketClient.close();
				socketClient.closeConnection(1000, "ZimDestroy");
				socketClient = null;
				logger.info("Wdr ==>disconnect  end uri :" + uri + ",test:" + testConnection);
			}
		} catch (Exception ex) {
			logger.warn("Wdr ==>client disconect,test:" + testConnection, ex);
		}
	}

	@Override
	protected void internalSend(String id, String enc) {

		for (int i = 0; i < 3; i++) {
			try {
				if (socketClient == null || !socketClient.isOpen()) {
					if (logger.isInfoEnabled()) {
						String serverSn = endpoint != null ? endpoint.getClientSn() : null;
						if (socketClient == null) {
							logger.warn(String.format("Wdr client socket fail ==> socket is null , connect server %s ",
									serverSn));
						} else {
							logger.warn(String.format("Wdr client socket fail ==> socket status %s, connect server %s ",
									socketClient.isOpen() + "", serverSn));
						}

					}
					if (i == 2)
						throw new NoAckException(id);
					Thread.sleep(150);
					continue;
				}
				socketClient.send(enc);
				break;
			} catch (WebsocketNotConnectedException e) {
				logger.error("send fail ", e);
				reconnectEndpoint();
				throw new NoAckException();

			} catch (Exception ex) {
				logger.error("send fail ", ex);
				throw new RuntimeException(ex);
			}
		}
	}

	@Override
	public Boolean waitForOpen(int timeout) {
		if (this.socketClient == null)
			return false;
		int interval = 500;
		boolean isOpen = false;
		while (true) {
			try {
				Thread.sleep(interval);
				timeout -= interval;
				isOpen = this.socketClient.isOpen();
				if (isOpen || timeout <= 0)
					break;
			} catch (InterruptedException e) {
			}
		}
		return isOpen;
	}

	public int getRetryInterval() {
		return retryInterval;
	}

	@Override
	public void setRetryInterval(int retryInterval) {
		// Read by each reconnect thread as it starts sleeping, so a change affects the next
		// scheduled reconnect.
		this.retryInterval = retryInterval;
	}

	@Override
	protected String getKey() {
		return WebprinterIdentity.get().getKey();
	}

	@Override
	public Boolean getAutoReconnect() {
		return this.autoReconnect;
	}

	@Override
	public int getConnectStatus() {
		return this.connectStatus;
	}

	@Override
	protected void finalize() throws Throwable {
		this._active = false;
		logger.info("Destroying WdrClient " + this.getConnectStatus());
		WebSocketClient oldSocketClient = socketClient;
		if (oldSocketClient != null) {
			oldSocketClient.close();
			oldSocketClient.closeConnection(1000, "ZimDestroy");
		}
		super.finalize();
	}

	@Override
	public void setTestConnect(boolean test) {
		this.testConnection = test;

	}

	public int getMaxRetry() {
		return maxRetry;
	}

	@Override
	public void setMaxRetry(int maxRetry) {
		// Does not touch retryCount; reconnectEndpoint checks the sign of the new value on its
		// next attempt, and the new budget is loaded at the next successful login.
		this.maxRetry = maxRetry;
	}

}
