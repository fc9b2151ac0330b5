/*
 * Client-side WDR service: it creates and reconnects clients to an endpoint, tests endpoints, and
 * sends messages by route, to a client, to the endpoint, to a uniman or as a broadcast, each
 * answered through a WdrResponseCallback. It also looks up routes and controller nodes and lists
 * uniman servers for given platform users.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.ControllerNode;
import com.belnonex.webprinter.wdr.model.v1_0_0.UnimanServerInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface WdrClientService {

	public IWdrClient getWdrClient();
	
	public IWdrClient createWdrClient(WdrEndpoint endpoint, boolean keepAliveThread);

	public WdrEndpoint getOnlineEndpoint();

	public void reconnect();
	
	public boolean testConnectEndpoint(WdrEndpoint endpoint, Map<String, Object> params);

	public WdrEndpoint connectAndGetRecentEndpoint();

	/**
	 * Resolves a client id asynchronously and answers through a WdrRouteCallback rather than a
	 * return value.
	 */
	public void lookup(String clientId, WdrRouteCallback onRoute);

	public void send(WdrRoute route, WdrMessage<?> message, WdrResponseCallback callback);

	public void sendToClient(String string, WdrMessage<? extends Command> message, WdrResponseCallback wdrResponseCallback);

	public void sendToEndpoint(WdrMessage<?> message, WdrResponseCallback wdrResponseCallback);

	/**
	 * Besides the response callback, takes a timeout and a Runnable named timeoutTask.
	 */
	public void broadcast(String id, Command command, WdrResponseCallback onCallback, int timeout, Runnable timeoutTask);

	public void prefetch(String id, String clientId, WdrResponseCallback wdrResponseCallback);

	public Boolean ping(String clientId);
	
	public void sendToUniman(WdrMessage<?> message, WdrResponseCallback wdrResponseCallback);

	public void sendFile(String string, File image, WdrResponseCallback wdrResponseCallback);

	public ControllerNode getController();
	
	public ControllerNode getController(List<PlatformUser> platformUsers);
	
	public List<UnimanServerInfo> retrieveUnimans(List<PlatformUser> platformUsers);

	/**
	 * @param ws    wss://ip地址:port
	 * @param service WDR业务
	 * @param key   管控域
	 * @param value 用户名
	 */
	public void reconnect(String ws, String service, String key, String value);
}
