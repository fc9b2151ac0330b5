/*
 * Manages the single live WDR connection used by the printing client and routes requests,
 * broadcasts, file transfers and uniman queries over it. Startup and every reported disconnect run
 * the same selection: read the server setting from a system property, probe the local gateway or
 * the online server with short-lived test clients, then rebuild the shared client through
 * _connectEndpoint, which chooses its target from the "wdr.client.connect.online" and
 * "wdr.endpoint.default.ip" settings. Request-style operations either forward callbacks
 * asynchronously or block the caller on a latch until the first reply or a timeout. The reconnect
 * and both getController calls synchronize on this instance.
 */
package com.belnonex.webprinter.wdr.impl;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.config.api.ConfigService;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepository;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepositoryProviderFactory;
import com.belnonex.webprinter.uniman.model.v1_0_0.cmd.ClientInquiryUnimanCommand;
import com.belnonex.webprinter.utils.EnvUtils;
import com.belnonex.webprinter.utils.NetworkUtil;
import com.belnonex.webprinter.utils.TmpFile;
import com.belnonex.webprinter.utils.UrlUtil;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.ClientSettingService;
import com.belnonex.webprinter.wdr.api.IWdrClient;
import com.belnonex.webprinter.wdr.api.IWdrPeerStateObserver;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrProtocolUtils;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.api.WdrRouteCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.ClientToEndpoint;
import com.belnonex.webprinter.wdr.model.v1_0_0.ControllerNode;
import com.belnonex.webprinter.wdr.model.v1_0_0.SegmentInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.UnimanServerInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Constants;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.PrefetchCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.RequestCorpUnimanServerCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.RequestPassThroughFileCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.RequestSendFilePathCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.ex.NoAckException;
import com.belnonex.webprinter.wdr.model.v1_0_0.ex.NoUnimanException;
import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WdrClient Service
 */
public class WdrClientServiceImpl implements WdrClientService, BeanLifeCycle {
    /**
     * Wait limit in milliseconds for prefetch's wait on the connection and for the blocking
     * getController and retrieveUnimans replies; testConnectEndpoint uses its own 5000 ms limit.
     */
    private static final int TIMEOUT = 10000; // 10 seconds

    /**
     * The shared connection that every send path uses. It stays null until the first
     * _connectEndpoint, so send reports "Not connected" until then, and each reconnect replaces
     * it.
     */
    private IWdrClient client;

    private Log logger = LogFactory.getLog(getClass());

    private ConfigService configService;

    private ClientSettingService clientSettingService;

    private PlatformClientDataService platformClientService;

    /**
     * The collaborators come from BeanContext at construction, so they must be registered before
     * this bean is created.
     */
    public WdrClientServiceImpl() {
        configService = BeanContext.newInstance(ConfigService.class);
        clientSettingService = BeanContext.newInstance(ClientSettingService.class);
        platformClientService = BeanContext.newInstance(PlatformClientDataService.class);
    }

    @Override
    public void destroy() {
        // Auto-reconnect is turned off before disconnecting so the client does not bring itself
        // back up while it is being torn down for a replacement.
        if (client != null) {
            client.setAutoReconnect(false);
            client.disconnect();
        }
    }

    @Override
    public void init() {
        // Connection selection runs on its own thread because connectAndGetRecentEndpoint can loop
        // indefinitely while no server answers, and init must return without waiting for it.
        new Thread() {
            @Override
            public void run() {
                _connectAfterStartup();
            }
        }.start();
    }

    @Override
    public void lookup(String destSn, WdrRouteCallback callback) {
        // Route lookup, broadcast and ping hand the current client to WdrProtocolUtils, so they
        // act on whatever connection is live at the moment of the call.
        WdrProtocolUtils.getInstance().lookup(getWdrClient(), destSn, callback);
    }

    @Override
    public void broadcast(String query, Command requestCommand, WdrResponseCallback callback, int patience, Runnable onLostPatience) {
        WdrProtocolUtils.getInstance().broadcast(getWdrClient(), query, requestCommand, callback, patience,onLostPatience);
    }

    @Override
    public IWdrClient getWdrClient() {
        return client;
    }

    /**
     * Builds a client for the configured default IP with an empty password and this machine's
     * serial. The client is returned unconnected; the caller enables auto-reconnect and opens it.
     */
    private IWdrClient getDefaultWdrClient() {
        WdrEndpoint endpoint = new WdrEndpoint();
        String password = "";
        String endpointIp = configService.get("wdr.endpoint.default.ip", true);
        URI endpointUri = UrlUtil.getLocalUri(endpointIp);
        endpoint.setUri(endpointUri);
        endpoint.setClientSn(WebprinterIdentity.get().getSn());
        endpoint.setPassword(password);
        IWdrClient result = createWdrClient(endpoint, false);
        return result;
    }

    /**
     * The online endpoint's URI comes from EnvUtils, and it uses a fixed client serial and the
     * public server password. A malformed URI is logged and rethrown as a RuntimeException, which
     * escapes to every caller, including the startup loop.
     */
    @Override
    public WdrEndpoint getOnlineEndpoint() {
        WdrEndpoint endpoint = new WdrEndpoint();
        try {
            URI uri = new URI(EnvUtils.getWdrWebsocketUrl());
            endpoint.setUri(uri);
        } catch (URISyntaxException e) {
            logger.warn("Incorrect URI :" + EnvUtils.getWdrWebsocketUrl());
            throw new RuntimeException(e);
        }
        endpoint.setPassword(Constants.PUBLIC_WDR_SERVER_PASSWORD());
        endpoint.setClientSn("Anyprinter_Cloud");
        return endpoint;
    }

    /**
     * Send a request to a spec route path
     *
     * @param routePath
     * @param request
     * @param callback
     */
    @Override
    public void send(WdrRoute routePath, WdrMessage<?> request, WdrResponseCallback callback) {
        // A missing connection is reported through the callback rather than thrown, and nothing
        // happens if the callback is null.
        if (client == null) {
            logger.error("Not connected to endpoint");
            if (callback != null) {
                callback.onError(new RuntimeException("Not connected"));
            }
        } else {
            client.send(routePath, request, callback);
        }
    }

    @Override
    public void sendToClient(String destSn, WdrMessage<? extends Command> request, @SuppressWarnings("rawtypes") WdrResponseCallback callback) {
        // If the destination is the endpoint this client is logged into, the message goes straight
        // to the endpoint with no route lookup. Otherwise WdrProtocolUtils resolves the route.
        // destSn must be non-null because equals is called on it.
        if (client != null && client.getEndpoint() != null && destSn.equals(client.getEndpoint().getClientSn())) {
            sendToEndpoint(request, callback);
        } else {
            WdrProtocolUtils.getInstance().sendToClient(getWdrClient(), destSn, request, callback);
        }
    }

    @Override
    public void sendToEndpoint(WdrMessage<?> request, WdrResponseCallback callback) {
        // A null route means the message is addressed to the connected endpoint itself rather than
        // forwarded.
        this.send(null, request, callback);
    }

    @Override
    public void prefetch(final String url, String checksum, final WdrResponseCallback callback) {
        // Tries a direct HTTP connection first, with a 1 s connect timeout, a 30 min read timeout
        // and one retry. If it connects, success is reported on a new thread with the URL in the
        // response data, and the endpoint is never asked. A malformed URL or a failed connection
        // falls through to the endpoint path below.
        try {
            final URL u = new URL(url);
            com.belnonex.webprinter.utils.DownloadUtils.NetworkConfig config = new com.belnonex.webprinter.utils.DownloadUtils.NetworkConfig();
            config.setConnectTimeout(1000);
            config.setReadTimeout(1800000);
            config.setRetry(1);
            HttpURLConnection conn = null;
            try {
                conn = com.belnonex.webprinter.utils.DownloadUtils.connect(u, config);
                if (conn != null) {
                    new Thread() {
                        @Override
                        public void run() {
                            WdrMessage<ResponseCommand> response = WdrMessage.newResponse(null);
                            response.getBody().getData().put("url", url);
                            callback.onSuccess(response);
                        }
                    }.start();
                    return;
                }
            } catch (Exception e) {
                logger.debug(e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Fallback path: waits up to TIMEOUT for the shared client to open, then asks the endpoint
        // to prefetch the URL with the given checksum.
        if (client == null || !client.waitForOpen(TIMEOUT)) {
            if (callback != null) {
                callback.onError(new RuntimeException("Not connected"));
            }
            return;
        }
        PrefetchCommand prefetch = new PrefetchCommand();
        prefetch.setUrl(url);
        prefetch.setChecksum(checksum);
        WdrMessage<PrefetchCommand> message = WdrMessage.newRequest();
        message.setBody(prefetch);
        sendToEndpoint(message, callback);
    }

    @Override
    public IWdrClient createWdrClient(WdrEndpoint endpoint, boolean gateway) {
        // Every client built here carries a disconnect handler that reruns the full startup
        // selection. A dropped connection can therefore switch between the local gateway and the
        // online server.
        WdrClientImpl client = new WdrClientImpl();
        client.setEndpoint(endpoint);
        // testConnectEndpoint installs this handler on its probe clients too, because they are
        // created through this same method.
        client.setDisconnectHandler(new Runnable() {
            @Override
            public void run() {
                _connectAfterStartup();
            }
        });
        return client;
    }

    @Override
    public synchronized void reconnect() {
        // Tears down the current client, then builds a new one from the stored settings. Because
        // the method is synchronized, concurrent reconnects cannot interleave destroy and create.
        destroy();
        _connectEndpoint();
    }

    @Override
    public Boolean ping(String destSn) {
        return WdrProtocolUtils.getInstance().ping(getWdrClient(), destSn);
    }

    private void _connectAfterStartup() {
        // The property holds either a server IP or a fixed marker string that means the cloud
        // server.
        String serverIp = System.getProperty("webprinter.lite.serverip"); //either could be a IP address or CloudServerIP.
        Boolean isZimcloud = false;
        // For the cloud marker, the online flag is set to "0" and the stored default IP is left
        // unchanged. For any other value, the flag is set to "1" and the value is stored as the
        // default IP.
        if (StringUtils.equals(serverIp, "云打印服务器")) {
            configService.set("wdr.client.connect.online","0",false);
            isZimcloud = true;
        } else {
            configService.set("wdr.client.connect.online","1",false);
            configService.set("wdr.endpoint.default.ip",serverIp,true);
        }

        // The cloud marker connects directly from the settings. Any other value goes through the
        // probing in connectAndGetRecentEndpoint, which may still fall back to the online server.
        if (isZimcloud) {
            _connectEndpoint();
        } else {
            connectAndGetRecentEndpoint();
        }

    }

    @Override
    public WdrEndpoint connectAndGetRecentEndpoint() {
        // Drops any existing connection first, so the client is null while the probes below run
        // and sends fail fast during that window.
        destroy();
        WdrEndpoint endpoint;
        List<PlatformUser> users = platformClientService.list();
        // With no platform users stored, the method keeps probing until some server answers the 5
        // s login test. It does not return until then.
        if (CollectionUtils.isEmpty(users)) {
            boolean success;
            // Each pass tries the configured default IP first, if there is one, then the online
            // server, so a local gateway that comes up later is still preferred.
            do {
                String endpointIp = configService.get("wdr.endpoint.default.ip", true);
                if (StringUtils.isNotEmpty(endpointIp)) {
                    endpoint = new WdrEndpoint();
                    String password = "";
                    URI endpointUri = UrlUtil.getLocalUri(endpointIp);
                    endpoint.setPassword(password);
                    endpoint.setUri(endpointUri);
                    endpoint.setClientSn(WebprinterIdentity.get().getSn());
                    // The probe uses a throwaway client. Only after it succeeds does reconnect
                    // build the real one from the stored settings, which already point at this IP.
                    boolean connected = testConnectEndpoint(endpoint, null);
                    logger.info("try connecting to endpoint " + endpointIp);
                    if (connected) {
                        logger.warn("try connected to endpoint " + endpointIp + " successfully");
                        reconnect();
                        return endpoint;
                    }
                }

                // After the online probe succeeds, the flag is set to "0". _connectEndpoint still
                // connects to the default IP if one is stored, because it selects online only when
                // the flag is "0" and the IP is empty.
                endpoint = getOnlineEndpoint();
                success = testConnectEndpoint(endpoint, null);
                logger.info("try connecting to online ...");
            } while (!success);
            logger.warn("try connected to online successfully");
            configService.set("wdr.client.connect.online","0",false);
            reconnect();
        } else {
            // With stored users and exactly one LDAP user, the connection is rebuilt from the
            // current settings and the method returns null. Otherwise the online flag is forced to
            // "0" without any probe.
            boolean onlyLdap = _onlyLdap(users);
            if (onlyLdap) {
                reconnect();
                return null;
            }
            endpoint = getOnlineEndpoint();
            logger.info("try connecting to online ...");
            configService.set("wdr.client.connect.online","0",false);
            reconnect();
        }
        return endpoint;
    }

    private boolean _onlyLdap(List<PlatformUser> users) {
        // Only reached with a non-empty list, so get(0) is safe. Example: a single user with
        // platform code "ldap" returns true, and two users return false regardless of their codes.
        if (users.size() > 1) return false;
        PlatformUser user = users.get(0);
        return StringUtils.equalsIgnoreCase(user.getPlatformCode(), "LDAP");
    }

    /**
     * Check Configurate first...
     */
    private void _connectEndpoint() {
        // 只有主动选择连接云的，才连接云端服务器，
        // 库里没有值时也连接云端服务器
        String tmpZimCloud = configService.get("wdr.client.connect.online", true);
        // An empty flag counts as online. A non-numeric value makes parseInt throw
        // NumberFormatException out of this method.
        Boolean isZimcloud = StringUtils.isEmpty(tmpZimCloud) ? true
                : Integer.parseInt(tmpZimCloud) == 0 ? true : false;
        // 设置了管理IP时，连接管理IP

        String endpointIp = configService.get("wdr.endpoint.default.ip", true);
        isZimcloud = isZimcloud && StringUtils.isEmpty(endpointIp);
        if (isZimcloud) {
            WdrEndpoint onlineEp = getOnlineEndpoint();
            client = createWdrClient(onlineEp, false);
        } else {
            client = getDefaultWdrClient();
            if (client == null) return;
        }
        // Auto-reconnect is enabled only on the shared client, never on the probe clients.
        client.setAutoReconnect(true);
        client.reconnectEndpoint();
    }

    /**
     * 把消息发给当前用户的uniman控制节点，找不到时回调错误
     */
    @Override
    public void sendToUniman(WdrMessage<?> request, WdrResponseCallback callback) {
        // getController blocks for up to TIMEOUT and can throw a RuntimeException when the
        // endpoint reports an error. That exception reaches the caller directly, not the callback.
        final ControllerNode controller = getController();
        if (controller == null) {
            if (callback != null) {
                // The missing-controller error is delivered about 50 ms later on a new thread, so
                // the callback always runs after sendToUniman returns, as it would for a real
                // reply.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        callback.onError(new NoUnimanException("300001", "No found uniman"));
                    }
                }.start();
            }
            return;
        }
        String controllerSn = controller.getControllerSn();
        sendToClient(controllerSn, request, new WdrResponseCallback() {
            @Override
            public void onSuccess(WdrMessage<ResponseCommand> newResponse) {
                Map<String, Object> newData = newResponse.getBody().getData();
                // The controller that was used is added to the response data so the caller knows
                // which node answered.
                newData.put("controller", controller);
                if (callback != null) {
                    callback.onSuccess(newResponse);
                }
            }

            @Override
            public void onError(Throwable reason) {
                logger.warn("", reason);
                if (callback != null) {
                    callback.onError(reason);
                }
            }
        });
    }

    @Override
    public ControllerNode getController(List<PlatformUser> platformUser) {
        ControllerNode controller = null;

        WdrMessage<ClientInquiryUnimanCommand> request = WdrMessage.newRequest();
        ClientInquiryUnimanCommand cmd = new ClientInquiryUnimanCommand();
        cmd.setUsers(platformUser);
        request.setBody(cmd);
        // Reply state is held in final holders that the callback thread writes and the waiting
        // thread reads after the latch releases.
        final AtomicBoolean atSuccess = new AtomicBoolean(Boolean.FALSE);
        final AtomicReference<ControllerNode> result = new AtomicReference<ControllerNode>();
        final StringBuilder errorMsg = new StringBuilder();
        final CountDownLatch latch = new CountDownLatch(1);
        sendToEndpoint(request, new WdrResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(WdrMessage<ResponseCommand> response) {
                Map<String, Object> data = response.getBody().getData();
                Boolean success = (Boolean) data.get("success");
                // The "success" flag is unboxed directly, so a reply without it throws inside the
                // callback, and the latch is then never counted down.
                if (success) {
                    ControllerNode controller = (ControllerNode) data.get("controller");
                    result.set(controller);
                }
                atSuccess.set(success);
                latch.countDown();
            }

            @Override
            public void onError(Throwable reason) {
                errorMsg.append(reason.getMessage());
                latch.countDown();
            }
        });
        try {
            // If the wait times out, nothing is recorded, and null is returned as if no controller
            // were found.
            latch.await(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.warn("", e);
        }
        // An error reply becomes a RuntimeException carrying the reply's message, so callers must
        // tell this case apart from a null result.
        if (errorMsg.length() > 0) throw new RuntimeException(errorMsg.toString());
        controller = result.get();
        return controller;
    }

    @Override
    public synchronized ControllerNode getController() {
        // Looks up the controller for all stored platform users. Being synchronized, it shares a
        // monitor with reconnect().
        ControllerNode retuNode = null;
        List<PlatformUser> users = platformClientService.list();
        retuNode = getController(users);
        return retuNode;
    }

    @Override
    public boolean testConnectEndpoint(WdrEndpoint endpoint, Map<String, Object> result) {
        // The probe client is separate from the shared one. Auto-reconnect is off, and test mode
        // is set before connecting.
        final IWdrClient wdrClient = createWdrClient(endpoint, false);
        wdrClient.setAutoReconnect(false);
        wdrClient.setPeerStateObserver(null);
        wdrClient.setTestConnect(true);
        final AtomicBoolean connectSuccess = new AtomicBoolean(false);
        final StringBuilder errorResult = new StringBuilder();
        final CountDownLatch latch = new CountDownLatch(1);
        // The first of disconnect, login success or login failure releases the latch. A later
        // event only appends to the buffers or sets the flag again.
        wdrClient.setPeerStateObserver(new IWdrPeerStateObserver() {
            @Override
            public void onDisconnected() {
                errorResult.append("网关未响应,请检查网关是否启动!");
                latch.countDown();
            }

            @Override
            public void onLoginSuccess(String counterpartSn, String endpointName) {
                if (result != null) {
                    result.put("endpointSn", counterpartSn);
                    result.put("endpointName", endpointName);
                }
                connectSuccess.set(true);
                latch.countDown();
            }

            @Override
            public void onLoginFailed(Throwable reason) {
                // A login that got no acknowledgement is reported with a fixed network message.
                // Any other failure passes its own message through.
                if (NoAckException.isInstance(reason)) {
                    errorResult.append("网关未响应,请检查网络是否正常!");
                } else {
                    errorResult.append(reason.getMessage());
                }
                latch.countDown();
            }

            @Override
            public void onConnecting() {
            }
        });
        wdrClient.reconnectEndpoint();
        try {
            // If no event arrives within 5 s, the method returns false without adding an "error"
            // entry to result.
            latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.warn("", e);
            connectSuccess.set(false);
            errorResult.append(e.getMessage());
        }
        // result is optional. When it is given, it receives "endpointSn" and "endpointName" on
        // success, and "error" on failure.
        if (errorResult.length() > 0 && result != null) {
            result.put("error", errorResult.toString());
        }
        // The probe is always disconnected, so a successful test leaves no connection open;
        // callers must use reconnect to connect for real.
        wdrClient.disconnect();
        return connectSuccess.get();
    }

    @Override
    public void reconnect(String ip, String endpointSn, String endpointName, String endpointPwd) {
        // Choosing the cloud serial only sets the flag to "0". A stored default IP stays in place
        // and still takes precedence in _connectEndpoint.
        if(StringUtils.equals(endpointSn,"Anyprinter_Cloud")){
            //Connect Cloud
            configService.set("wdr.client.connect.online", "0",false);
            reconnect();
        } else {
            //Connect another place
            configService.set("wdr.client.connect.online", "1", false);
            configService.set("wdr.endpoint.default.ip", ip, true);
            // Any other endpoint is stored both as the default IP and as a saved endpoint record
            // with connect source 0, before the client is rebuilt.
            ClientToEndpoint toEndpoint = new ClientToEndpoint();
            toEndpoint.setConnectSource(0);
            toEndpoint.setIp(ip);
            toEndpoint.setName(endpointName);
            toEndpoint.setPassword(endpointPwd);
            toEndpoint.setSn(endpointSn);
            clientSettingService.saveEndpoint(toEndpoint);
            reconnect();
        }
    }

    /**
     * 从网关获取uniman列表，本机IP所在网段的uniman排在最前
     */
    @Override
    public List<UnimanServerInfo> retrieveUnimans(List<PlatformUser> users) {
        // Follows the same blocking request pattern as getController, but error replies and
        // timeouts are not thrown. They leave the result empty, and the method returns null.
        WdrMessage<RequestCorpUnimanServerCommand> request = WdrMessage.newRequest();
        RequestCorpUnimanServerCommand cmd = new RequestCorpUnimanServerCommand();
        cmd.setUsers(users);
        request.setBody(cmd);
        final AtomicBoolean atSuccess = new AtomicBoolean(Boolean.FALSE);
        final AtomicReference<List<UnimanServerInfo>> result = new AtomicReference<List<UnimanServerInfo>>();
        final StringBuilder errorMsg = new StringBuilder();
        final CountDownLatch latch = new CountDownLatch(1);
        sendToEndpoint(request, new WdrResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(WdrMessage<ResponseCommand> response) {
                Map<String, Object> data = response.getBody().getData();
                Boolean success = (Boolean) data.get("success");
                if (success) {
                    List<UnimanServerInfo> tmp = (List<UnimanServerInfo>) data.get("result");
                    result.set(tmp);
                }
                atSuccess.set(success);
                latch.countDown();
            }

            @Override
            public void onError(Throwable reason) {
                errorMsg.append(reason.getMessage());
                latch.countDown();
            }
        });
        try {
            latch.await(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.warn("", e);
        }
        // Only a received list is reordered. Any failure during reordering is logged and rethrown
        // as a RuntimeException.
        List<UnimanServerInfo> unimanServerInfos = null;
        try {
            if (result.get() != null)
                unimanServerInfos = _priorityByIpSegment(result.get());
        } catch (Exception e) {
            logger.error("", e);
            throw new RuntimeException(e);
        }
        return unimanServerInfos;
    }

    /**
     * Moves the first uniman with a segment covering any local IP to the front of the list. The
     * rest of the list keeps its original order.
     */
    private List<UnimanServerInfo> _priorityByIpSegment(List<UnimanServerInfo> unimanServerInfos) throws Exception {
        List<UnimanServerInfo> resortUnimanServerInfo = new ArrayList<UnimanServerInfo>();
        try {
            List<String> localIps = NetworkUtil.getLocalIpAddress();
            // 先找出最高优先级的uniman
            UnimanServerInfo priorityUniman = null;
            boolean match = false;
            // match carries over between servers, but a true value always breaks out immediately,
            // so a false value left by one server never affects the next.
            for (UnimanServerInfo e : unimanServerInfos) {
                List<SegmentInfo> segments = e.getSegments();
                if (CollectionUtils.isNotEmpty(segments)) {
                    for (SegmentInfo segment : segments) {
                        String ipForm = segment.getFromIp();
                        String ipTo = segment.getToIp();
                        match = checkIpSegment(ipForm, ipTo, localIps);
                        if (match) break;
                    }
                }
                if (match) {
                    priorityUniman = e;
                    break;
                }
            }
            if (priorityUniman != null) {
                resortUnimanServerInfo.add(priorityUniman);
            }
            for (UnimanServerInfo e : unimanServerInfos) {
                // Every entry with the same region as the chosen uniman is skipped, including the
                // chosen one itself, so it appears only once. StringUtils.equals treats two null
                // regions as equal, so a null-region choice also drops the other null-region
                // entries.
                if (priorityUniman != null && StringUtils.equals(e.getRegion(), priorityUniman.getRegion())) continue;
                resortUnimanServerInfo.add(e);
            }
        } catch (Exception ex) {
            throw ex;
        }
        return resortUnimanServerInfo;
    }

    /**
     * Matches a dotted IPv4 address whose four parts are each 0–255, with no leading zeros on
     * multi-digit parts.
     */
    private final String REGX_IP = "((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|\\d)";

    private boolean checkIpSegment(String from, String to, List<String> localIPs) {
        // If either bound is not a valid IPv4 address, the segment never matches. This check also
        // keeps the parseInt calls in _ifIPInNetwork from failing on the bounds.
        if (!(from.matches(REGX_IP) && to.matches(REGX_IP))) return false;
        boolean match = false;
        for (String ip : localIPs) {
            match = _ifIPInNetwork(from, to, ip);
            if (match)
                return match;
        }
        return match;
    }

    private boolean _ifIPInNetwork(String from, String to, String ip) {
        // The local IP is not validated, so it must be dotted IPv4 with four parts, or the split
        // and parse steps below throw.
        String[] sips = from.split("\\."), sipe = to.split("\\."), sipt = ip.split("\\.");
        long ips = 0, ipe = 0, ipt = 0;
        for (int i = 0; i < 4; ++i) {
            ips = ips << 8 | Integer.parseInt(sips[i]);
            ipe = ipe << 8 | Integer.parseInt(sipe[i]);
            ipt = ipt << 8 | Integer.parseInt(sipt[i]);
        }
        // The bounds are swapped if they were given high to low, so a reversed segment still
        // matches.
        if (ips > ipe) {
            long t = ips;
            ips = ipe;
            ipe = t;
        }
        // Both ends of the range are inclusive.
        return ips <= ipt && ipt <= ipe;
    }

    /**
     * send file
     *
     * @param destSn   Dest sn
     * @param file     File to send to dest sn
     * @param callback Callback
     */
    @Override
    public void sendFile(final String destSn, final File file, final WdrResponseCallback callback) {
        // Sends a file in three chained async steps: find a route to destSn, ask the endpoint for
        // a storage path for the file's suffix, then store the file in the "ENDPOINT" repository
        // and ask the endpoint to pass it along that route. callback must be non-null because
        // every step calls it directly.
        lookup(destSn, new WdrRouteCallback() {
            @Override
            public void onSuccess(final WdrRoute route) {
                WdrMessage<RequestSendFilePathCommand> req = WdrMessage.newRequest();
                String suffix = TmpFile.extractSuffixByName(file.getName());
                final RequestSendFilePathCommand command = new RequestSendFilePathCommand();
                command.setSuffix(suffix);
                req.setBody(command);
                sendToEndpoint(req, new WdrResponseCallback() {
                    @Override
                    public void onSuccess(WdrMessage<ResponseCommand> response) {
                        Map<String, Object> data = response.getBody().getData();

                        String path = (String) data.get("path");
                        // The file is written locally into the repository at the path the endpoint
                        // returned, and the stream is always closed. A write failure is reported
                        // to the callback and stops the chain before the pass-through request.
                        IRepositoryProviderFactory repoProviderFactory = BeanContext.newInstance(IRepositoryProviderFactory.class);
                        IRepository repo = repoProviderFactory.getRepository("ENDPOINT");
                        InputStream is = null;
                        try {
                            is = new BufferedInputStream(new FileInputStream(file));
                            repo.save(is, path);
                        } catch (Exception e) {
                            logger.error("", e);
                            callback.onError(e);
                            return;
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The checksum is read from the path request command and sent as a string,
                        // or stays null when that command has none.
                        String checksum = null;
                        if (command.getChecksum() != null) {
                            checksum = command.getChecksum() + "";
                        }
                        // The pass-through request carries the stored path and the route found in
                        // the first step. Its reply or error is forwarded to the caller unchanged.
                        WdrMessage<RequestPassThroughFileCommand> request = WdrMessage.newRequest();
                        RequestPassThroughFileCommand passThroughCommand = new RequestPassThroughFileCommand();
                        passThroughCommand.setPath(path);
                        passThroughCommand.setRoute(route);
                        passThroughCommand.setChecksum(checksum);
                        request.setBody(passThroughCommand);
                        sendToEndpoint(request, new WdrResponseCallback() {
                            @Override
                            public void onSuccess(WdrMessage<ResponseCommand> response) {
                                callback.onSuccess(response);
                            }

                            @Override
                            public void onError(Throwable reason) {
                                callback.onError(reason);
                            }

                        });

                    }

                    @Override
                    public void onError(Throwable reason) {
                        callback.onError(reason);
                    }

                });
            }

            @Override
            public void onError(Throwable reason) {
                callback.onError(reason);
            }
        });
    }
}
