/*
 * Keeps one WDR client connection for the process, pointed either at an online endpoint or at a
 * configured local endpoint, and routes lookups, messages, file transfers and controller queries
 * through it. The mode comes from the config key wdr.client.connect.online (empty or 0 selects
 * online) together with the webprinter.endpoint.address environment value. init runs
 * _connectAfterStartup on a background thread, and each client built by createWdrClient runs it
 * again when it disconnects. The client field is shared state: reconnect and
 * connectAndGetRecentEndpoint replace it, and the send methods read it. Blocking queries such as
 * getController and retrieveUnimans turn callbacks into return values by waiting on a latch.
 */
package com.belnonex.webprinter.wdr.impl;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.config.api.ConfigService;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepository;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepositoryProviderFactory;
import com.belnonex.webprinter.uniman.model.v1_0_0.cmd.ClientInquiryUnimanCommand;
import com.belnonex.webprinter.utils.DownloadUtils;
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
 * Implements the service and the bean life cycle, so init and destroy frame the life of the shared
 * client; most public calls forward to the current client or to WdrProtocolUtils with it.
 */
public class WdrClientServiceImpl implements WdrClientService, BeanLifeCycle {

    /**
     * Milliseconds prefetch waits for the client to report open before it gives up with a "Not
     * connected" error.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Current connection; null before the first connect finishes or when no default endpoint could
     * be resolved. destroy does not clear it, so callers can still see a disconnected instance
     * until _connectEndpoint assigns a new one.
     */
    private IWdrClient client;

    private Log logger = LogFactory.getLog(getClass());

    /**
     * Collaborators are fetched from BeanContext when the instance is constructed, so they must be
     * resolvable at that point.
     */
    private ConfigService configService = BeanContext.newInstance(ConfigService.class);
    private ClientSettingService clientSettingService = BeanContext.newInstance(ClientSettingService.class);
    private PlatformClientDataService platformClientService = BeanContext.newInstance(PlatformClientDataService.class);

    /**
     * Switches auto reconnect off before disconnecting, so this deliberate shutdown is done with
     * reconnection disabled; reconnect relies on this before it builds the next client.
     */
    @Override
    public void destroy() {
        if(client != null){
            client.setAutoReconnect(false);
            client.disconnect();
        }
    }

    /**
     * Connecting may block for a long time (connectAndGetRecentEndpoint can loop until some
     * endpoint answers), so the work runs on its own thread and init returns at once.
     */
    @Override
    public void init() {
        // 异步连接服务,避免阻塞
        new Thread() {
            @Override
            public void run() {
                _connectAfterStartup();
            }
        }.start();

    }


    /**
     * Resolves a route to destSn through the current client; the result arrives only through the
     * callback.
     */
    @Override
    public void lookup(String destSn, WdrRouteCallback callback) {
        WdrProtocolUtils.getInstance().lookup(getWdrClient(), destSn, callback);
    }

    /**
     * Broadcasts a query over the current client; patience and onLostPatience are handed to
     * WdrProtocolUtils unchanged, which decides when to give up waiting for answers.
     */
    @Override
    public void  broadcast(String query, Command requestCommand, WdrResponseCallback callback, int patience, Runnable onLostPatience) {
        WdrProtocolUtils.getInstance().broadcast(getWdrClient(), query, requestCommand, callback, patience, onLostPatience);
    }

    @Override
    public IWdrClient getWdrClient() {
        return client;
    }

    /**
     * Builds, but does not connect, a client for the fixed local endpoint. A default IP saved in
     * config wins and must have a matching saved endpoint record for its password; otherwise the
     * environment address is used with the environment password, defaulting to empty. Returns null
     * when the saved IP has no record or when neither source gives an address.
     */
    private IWdrClient getDefaultWdrClient() {
        WdrEndpoint endpoint = new WdrEndpoint();
        String password = "";
        String endpointIp = configService.get("wdr.endpoint.default.ip",true);
        if(StringUtils.isNotEmpty(endpointIp)){
            ClientToEndpoint connectEndpoint = clientSettingService.getEndpoint(endpointIp);
            if(connectEndpoint == null ){
                return null;
            }
            password = connectEndpoint.getPassword();
        }else{
            String endpointAddress = GlobalEnvironment.getInstance().get("webprinter.endpoint.address");
            if(!StringUtils.isNotEmpty(endpointAddress)){
                return null;
            }
            password =  GlobalEnvironment.getInstance().get("webprinter.endpoint.password","");
            endpointIp = endpointAddress;
        }
        // Both branches end with an address string here, which UrlUtil turns into the endpoint
        // URI; the client serial is always this machine's identity.
        URI endpointUri = UrlUtil.getLocalUri(endpointIp);
        endpoint.setUri(endpointUri);
        endpoint.setClientSn(WebprinterIdentity.get().getSn());
        endpoint.setPassword(password);
        IWdrClient result = createWdrClient(endpoint, false);

        return result;
    }

    /**
     * Describes the online endpoint from the WDR websocket URL in the environment; an unparsable
     * URL is logged and rethrown unchecked, so callers such as _connectEndpoint fail instead of
     * getting an endpoint without a URI.
     */
    @Override
    public WdrEndpoint getOnlineEndpoint() {
        WdrEndpoint endpoint= new WdrEndpoint();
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
     * A null routePath means the message goes to the endpoint the client is logged into.
     */
    @Override
    public void send(WdrRoute routePath, WdrMessage<?> request, WdrResponseCallback callback) {

        // With no client the request is only logged, and the callback is never called, so callers
        // waiting on a latch run into their timeout.
        if(client == null){
            logger.error("Not connected to endpoint");
        }else{
            client.send(routePath, request, callback);
        }

    }

    /**
     * When destSn is the serial of the endpoint itself the message goes straight to it; any other
     * serial is routed through WdrProtocolUtils.
     */
    @Override
    public void sendToClient(String destSn, WdrMessage<? extends Command> request, WdrResponseCallback callback) {
        //直接终端的硬件
        if(client != null && client.getEndpoint() != null && destSn.equals(client.getEndpoint().getClientSn())){
             sendToEndpoint(request,callback);
        }else{
            WdrProtocolUtils.getInstance().sendToClient(getWdrClient(), destSn, request, callback);
        }
    }

    @Override
    public void sendToEndpoint(WdrMessage<?> request, WdrResponseCallback callback) {
        send(null,request, callback);
    }


    /**
     * Reports success at once when the URL is already reachable over HTTP from here, and otherwise
     * asks the endpoint to prefetch it with the checksum. A malformed URL or a failed connection
     * falls through to the endpoint request.
     */
    @Override
    public void prefetch(final String url, final String checksum, final WdrResponseCallback callback) {
        try {
            URL u = new URL(url);
            DownloadUtils.NetworkConfig config = new DownloadUtils.NetworkConfig();
            // Connect timeout 1 s, read timeout 1800 × 1000 = 1,800,000 ms (30 minutes), one
            // retry; only the connect step matters because the connection is closed straight
            // after.
            config.setConnectTimeout(1000);
            config.setReadTimeout(1800*1000);
            config.setRetry(1);
            HttpURLConnection conn = null;
            try {
                conn = DownloadUtils.connect(u, config);
                if(conn != null){
                    // The success response carries only the url and is delivered on a new thread,
                    // so the callback never runs on the caller's thread; the return still runs the
                    // finally block, which disconnects the probe connection.
                    new Thread(){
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
            }finally {
                if(conn!=null){
                    conn.disconnect();
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }

        // Waits up to TIMEOUT for the client to open; a missing or unopened client ends with
        // onError, and a null callback just skips the report.
        if(client == null || !client.waitForOpen(TIMEOUT)){
            if(callback!= null){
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

    /**
     * Each client built here gets a disconnect handler that reruns the startup mode choice, so any
     * dropped connection, test clients included, triggers a fresh connect attempt. The gateway
     * flag is not read here.
     */
    @Override
    public IWdrClient createWdrClient(WdrEndpoint endpoint,boolean gateway){
        WdrClientImpl client = new WdrClientImpl();
        client.setEndpoint(endpoint);
        client.setDisconnectHandler(new Runnable() {
            @Override
            public void run() {
             _connectAfterStartup();
            }
        });
        return client;
    }


    /**
     * Synchronized so two reconnects cannot interleave their destroy and _connectEndpoint steps on
     * the shared client field.
     */
    @Override
    public synchronized void reconnect() {
        destroy();
        _connectEndpoint();
    }

    @Override
    public Boolean ping(String destSn) {
       return WdrProtocolUtils.getInstance().ping(getWdrClient(), destSn);
    }

    /**
     * Empty or "0" in wdr.client.connect.online goes to _connectEndpoint; any other number goes to
     * the endpoint search. A non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private void _connectAfterStartup() {
        String tmpZimCloud = configService.get("wdr.client.connect.online",true);
        Boolean isZimcloud = StringUtils.isEmpty(tmpZimCloud)  ? Boolean.TRUE : Integer.parseInt(tmpZimCloud) == 0;
        if(isZimcloud){
            _connectEndpoint();
        }else{
            connectAndGetRecentEndpoint();
        }
    }


    /**
     * Chooses an endpoint, stores the choice in config and reconnects. With no platform users it
     * keeps probing until one endpoint answers; with users it skips probing. Returns the chosen
     * endpoint, or null in the single-LDAP-user case.
     */
    @Override
    public WdrEndpoint connectAndGetRecentEndpoint() {
        destroy();
        List<PlatformUser> users = platformClientService.list();
        if(CollectionUtils.isEmpty(users)){
            // The saved endpoint list is read once before the loop, so endpoints saved while it
            // runs are not tried.
            List<ClientToEndpoint> connectableEndpoints=clientSettingService.retrieveAll();
            // Leaves only by returning after a successful probe; with nothing reachable it keeps
            // looping on the calling thread.
            while (true){
                if(CollectionUtils.isNotEmpty(connectableEndpoints)){
                 for(ClientToEndpoint e:connectableEndpoints){
                     WdrEndpoint endpoint = new WdrEndpoint();
                     String password = "";
                     URI endpointUri = UrlUtil.getLocalUri(e.getIp());
                     password = e.getPassword();
                     endpoint.setPassword(password);
                     endpoint.setUri(endpointUri);
                     endpoint.setClientSn(WebprinterIdentity.get().getSn());
                     if(logger.isInfoEnabled()){
                         logger.info(String.format("try connecting to [%s] ...",endpoint.toString()));
                     }
                     // Probes with a temporary client (up to 5 s each); the first saved endpoint
                     // that logs in is made the default with mode "1", saved again, and connected
                     // through reconnect.
                     boolean success = testConnectEndpoint(endpoint,null);
                     if(success){
                         logger.warn(String.format("try connected to [%s] successfully",endpoint.toString()));
                          configService.set("wdr.client.connect.online","1",false);
                          configService.set("wdr.endpoint.default.ip",e.getIp(),true);
                          clientSettingService.saveEndpoint(e);
                          reconnect();
                         return endpoint;
                     }
                     // Pauses 300 ms between failed probes.
                     try {Thread.sleep(300);} catch (Exception e1) {
                          e1.printStackTrace();
                     }
                 }
                }
                String fixEndpointAddress = GlobalEnvironment.getInstance().get("webprinter.endpoint.address");
                // While the environment fixes an endpoint address, the online endpoint is never
                // tried; the loop sleeps 300 ms and probes the saved list again.
                if(StringUtils.isNotEmpty(fixEndpointAddress)){
                    try {Thread.sleep(300);} catch (Exception e1) {
                         e1.printStackTrace();
                    }
                    continue;
                }
                WdrEndpoint onlineEndpoint=getOnlineEndpoint();
                boolean success = testConnectEndpoint(onlineEndpoint,null);
                logger.info("try connecting to online ...");
                if (success){
                  logger.warn("try connected to online successfully");
                  // Mode "0" makes _connectEndpoint choose the online endpoint on the reconnect
                  // below.
                  configService.set("wdr.client.connect.online","0",false);
                  reconnect();
                  return onlineEndpoint;
                }
            }
        }
        // Users is non-empty here. A single LDAP user reconnects with the mode already in config
        // and returns null; any other set of users switches to online mode without probing.
        boolean onlyLdap = _onlyLdap(users);
        if(onlyLdap){
            reconnect();
            return null;
        }
        WdrEndpoint onlineEndpoint=getOnlineEndpoint();
        logger.info("try connecting to online ...");
        configService.set("wdr.client.connect.online","0",false);
        reconnect();
        return onlineEndpoint;
    }

    /**
     * True only for exactly one user whose platform code equals LDAP ignoring case; callers must
     * pass a non-empty list, since users.get(0) would fail on an empty one.
     */
    private boolean _onlyLdap(List<PlatformUser> users){
        if(users.size()>1)
            return false;
        PlatformUser user = users.get(0);
        return  StringUtils.equalsIgnoreCase(user.getPlatformCode(),"LDAP");
    }


    private void _connectEndpoint() {
        String tmpZimCloud = configService.get("wdr.client.connect.online",true);

        // The same mode rule as _connectAfterStartup, but here online mode also needs an empty
        // environment endpoint address; for example config "0" with the environment address set
        // still uses the default local endpoint.
        Boolean isZimcloud = StringUtils.isEmpty(tmpZimCloud)  ? Boolean.TRUE : Integer.parseInt(tmpZimCloud) == 0;
        String endpointIp = GlobalEnvironment.getInstance().get("webprinter.endpoint.address");
        //环境变量endpoint IP 未空时,拟合云环境
        isZimcloud =  isZimcloud && StringUtils.isEmpty(endpointIp);
        if(isZimcloud){
            WdrEndpoint onlineEp = getOnlineEndpoint();
            client = createWdrClient(onlineEp,false);
        }else{
            // A null default client leaves the field null and stops, so later sends only log until
            // a reconnect succeeds.
            client = getDefaultWdrClient();
            if(client == null){
                return;
            }
        }
            // Auto reconnect is turned on only for the long-lived client; test clients in
            // testConnectEndpoint keep it off.
            client.setAutoReconnect(true);
            client.reconnectEndpoint();
    }


    /**
     * Finds the controller for the current platform users, then sends the request to that
     * controller's serial and adds the controller to the response data under "controller".
     * getController can block up to 10 s and its RuntimeException reaches the caller.
     */
    @Override
    public void sendToUniman(WdrMessage<?> request, WdrResponseCallback callback) {
        ControllerNode controller = getController();
        if(controller==null){
            if(callback!=null){
                // The "No found uniman" error is raised on a new thread after 50 ms, so the
                // callback is not run on the caller's thread.
                new Thread(){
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
                newData.put("controller",controller);
                if(callback!=null){
                    callback.onSuccess(newResponse);
                }
            }

            @Override
            public void onError(Throwable reason) {
                logger.warn("",reason);
                if(callback!=null){
                    callback.onError(reason);
                }
            }

        });

    }

    /**
     * Asks the endpoint which controller serves these users and blocks up to 10 s for the answer.
     * An error reply throws RuntimeException with its message; a reply with success false or no
     * reply in time returns null.
     */
    @Override
    public  ControllerNode getController(List<PlatformUser> platformUser) {
        ControllerNode controller = null;
        WdrMessage<ClientInquiryUnimanCommand> request = WdrMessage.newRequest();
        ClientInquiryUnimanCommand cmd = new ClientInquiryUnimanCommand();
        cmd.setUsers(platformUser);
        request.setBody(cmd);
        final AtomicBoolean atSuccess = new AtomicBoolean(Boolean.FALSE);
        final AtomicReference<ControllerNode> result = new AtomicReference<>();
        final StringBuilder errorMsg = new StringBuilder();

        final CountDownLatch latch = new CountDownLatch(1);
        this.sendToEndpoint(request, new WdrResponseCallback() {
            @Override
            public void onSuccess(WdrMessage<ResponseCommand> response) {
                Map<String, Object> data = response.getBody().getData();
                Boolean success = (Boolean) data.get("success");
                // The reply's "success" flag picks whether "controller" is read; the latch is
                // counted down on both outcomes so the wait ends as soon as any reply arrives.
                if(success){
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
            latch.await(10*1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.warn("", e);
        }
        // Only onError fills errorMsg; even a null message becomes "null" here, so any error reply
        // throws.
        if(errorMsg.length() > 0){
            throw new RuntimeException(errorMsg.toString());
        }
        controller = result.get();
        return controller;

    }

    /**
     * Synchronized so concurrent callers issue one inquiry at a time; looks up the current
     * platform users and delegates.
     */
    @Override
    public synchronized ControllerNode getController() {
        ControllerNode controller;
        List<PlatformUser> users =platformClientService.list();
        controller =  getController( users);
        return controller;

    }


    /**
     * Checks that an endpoint accepts a login without touching the shared client: a temporary
     * client with auto reconnect off and test mode on tries once, and the first observer event
     * releases a 5 s wait. When result is non-null it receives endpointSn and endpointName on
     * success, or "error" text on failure.
     */
    @Override
    public boolean testConnectEndpoint(WdrEndpoint endpoint, final Map<String, Object> result) {
        final IWdrClient wdrClient = createWdrClient(endpoint, false);
        wdrClient.setAutoReconnect(false);
        wdrClient.setPeerStateObserver(null);
        wdrClient.setTestConnect(true);

        final AtomicBoolean connectSuccess = new AtomicBoolean(false);
        final StringBuilder errorResult = new StringBuilder();

        final CountDownLatch latch = new CountDownLatch(1);
        // Each observer event counts the latch down once, so login success, login failure or
        // disconnect all end the wait; onConnecting is ignored because it is not an outcome.
        wdrClient.setPeerStateObserver(new IWdrPeerStateObserver() {
            @Override
            public void onLoginSuccess(String counterpartSn, String endpointName) {
                if(result!=null) {
                    result.put("endpointSn", counterpartSn);
                    result.put("endpointName",endpointName);
                }
                connectSuccess.set(true);
                latch.countDown();
            }
            @Override
            public void onLoginFailed(Throwable reason) {
                // A "NO ACK -" failure becomes a message saying the gateway did not respond and
                // the network should be checked; other failures keep their own message.
                if("NO ACK -".equals(reason.getMessage())) {
                    errorResult.append("网关未响应,请检查网络是否正常!");
                }else {
                    errorResult.append(reason.getMessage());
                }
                latch.countDown();
            }

            @Override
            public void onDisconnected() {
                // A disconnect during the test is reported as the gateway not responding and
                // possibly not started.
                errorResult.append("网关未响应,请检查网关是否启动!");
                latch.countDown();
            }

            @Override
            public void onConnecting() {
            }

        });
        wdrClient.reconnectEndpoint();
        try {
            // A timeout leaves connectSuccess false with no error text; an interrupt adds its
            // message to the error.
            latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.warn("", e);
            connectSuccess.set(false);
            errorResult.append(e.getMessage());
        }
        if(errorResult.length() > 0 && result != null){
            result.put("error",errorResult.toString());
        }
        // The test client is always disconnected before returning, whatever the outcome.
        wdrClient.disconnect();
        return connectSuccess.get();
    }

    /**
     * Switches to an endpoint chosen by the caller. The cloud client serial selects online mode;
     * any other serial is stored as the default endpoint with connect source 0 and its password,
     * then reconnect builds the client from it.
     */
    @Override
    public void reconnect(String ip, String endpointSn, String endpointName, String endpointPwd) {
       if(StringUtils.equals(endpointSn,"Anyprinter_Cloud")){
            configService.set("wdr.client.connect.online","0",false);
           reconnect();
       }else{
           configService.set("wdr.client.connect.online","1",false);
           configService.set("wdr.endpoint.default.ip",ip,true);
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
     * Asks the endpoint for the uniman servers of these users and waits up to 10 s. Unlike
     * getController, error replies are not thrown: an error, success false or a timeout all return
     * null. A list is reordered so a server covering a local IP comes first.
     */
    @Override
    public List<UnimanServerInfo> retrieveUnimans(List<PlatformUser> users) {
        WdrMessage<RequestCorpUnimanServerCommand> request = WdrMessage.newRequest();
        RequestCorpUnimanServerCommand cmd = new RequestCorpUnimanServerCommand();
        cmd.setUsers(users);
        request.setBody(cmd);
        final AtomicBoolean atSuccess = new AtomicBoolean(Boolean.FALSE);
        final AtomicReference<List<UnimanServerInfo>> result = new AtomicReference<>();
        final StringBuilder errorMsg = new StringBuilder();

        final CountDownLatch latch = new CountDownLatch(1);
        this.sendToEndpoint(request, new WdrResponseCallback() {
            @Override
            public void onSuccess(WdrMessage<ResponseCommand> response) {
                Map<String, Object> data = response.getBody().getData();
                Boolean success = (Boolean) data.get("success");
                if(success){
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
            latch.await(10*1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.warn("", e);
        }
        List<UnimanServerInfo> unimanServerInfos = null;

        try{
            if(result.get()!=null) {
                unimanServerInfos = _priorityByIpSegment(result.get());
            }
        }catch (Exception e){
            logger.error("", e);
            throw new RuntimeException(e);
        }



        return unimanServerInfos;
    }


    /**
     * Puts first the first server with any segment holding a local IP, then appends the remaining
     * servers in order, skipping every server in that one's region. Example: [A region r1, B
     * region r2 matching, C region r2] gives [B, A]. With no match the input order is kept.
     */
    private List<UnimanServerInfo> _priorityByIpSegment(List<UnimanServerInfo> unimanServerInfos) throws Exception{
        List<UnimanServerInfo> resortUnimanServerInfo = new ArrayList<>();
        try {
            List<String> localIps = NetworkUtil.getLocalIpAddress();
            UnimanServerInfo priorityUniman = null;
            boolean match = false;
            for (UnimanServerInfo e : unimanServerInfos) {
                List<SegmentInfo> segments = e.getSegments();
                if (CollectionUtils.isNotEmpty(segments)) {
                    for (SegmentInfo segment : segments) {
                        String ipForm = segment.getFromIp();
                        String ipTo = segment.getToIp();
                        // match is reset by every segment checked, and the break keeps it true
                        // once a segment holds a local address, so it reads true only for the
                        // server that matched.
                        match = checkIpSegment(ipForm, ipTo, localIps);
                        if (match) break;
                    }
                }
                if (match) {
                    priorityUniman = e;
                    break;
                }
            }
            if (priorityUniman != null){
                resortUnimanServerInfo.add(priorityUniman);
            }


            for (UnimanServerInfo e : unimanServerInfos) {
                if(priorityUniman!=null&& StringUtils.equals(e.getRegion(),priorityUniman.getRegion())){
                   continue;
                }
                resortUnimanServerInfo.add(e);
            }
        }catch (Exception ex){
            throw ex;
        }
        return resortUnimanServerInfo;
    }



    private final  String REGX_IP  ="((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|\\d)";


    /**
     * Segments whose bounds are not valid IPv4 text never match; otherwise true as soon as any
     * local address falls inside the range.
     */
    private boolean checkIpSegment(String from, String to, List<String> localIPs){

        if(from.matches(REGX_IP) && to.matches(REGX_IP)){
            for(String ip: localIPs) {
                boolean match =   _ifIPInNetwork(from, to, ip);
                if(match) return  true;
            }
        }
        return false;
    }


    private boolean _ifIPInNetwork(String from,String to,String ip){
        String[] sips=from.split("\\.");
        String[] sipe=to.split("\\.");
        String[] sipt=ip.split("\\.");
        long ips = 0;
        long ipe = 0;
        long ipt = 0;
        for (int i=0; i<4; ++i) {
            ips = ips << 8 | Integer.parseInt(sips[i]);
            ipe = ipe  << 8 | Integer.parseInt(sipe[i]);
            ipt = ipt << 8 | Integer.parseInt(sipt[i]);
        }
        // Bounds given in either order work, because the lower value is swapped into ips.
        if (ips > ipe) {
            long t = ips;  ips = ipe;  ipe = t;
        }
        if (ips <= ipt && ipt <= ipe )
          return true;
        return false;
    }

    /**
     * Sends a file to destSn in three chained steps: resolve a route, ask the endpoint for a
     * storage path for the file's suffix, write the file into the ENDPOINT repository at that
     * path, then ask the endpoint to pass the stored file along the route. A failure at any step
     * goes to callback.onError and stops the chain.
     */
    @Override
    public void sendFile(final String destSn, final File file, final WdrResponseCallback callback) {
        lookup(destSn, new WdrRouteCallback() {
            @Override
            public void onSuccess(final WdrRoute route) {
                WdrMessage<RequestSendFilePathCommand> req = WdrMessage.newRequest();
                String suffix =   TmpFile.extractSuffixByName(file.getName());
                RequestSendFilePathCommand command = new RequestSendFilePathCommand();
                command.setSuffix(suffix);
                req.setBody(command);
                sendToEndpoint(req, new WdrResponseCallback() {
                    @Override
                    public void onSuccess(WdrMessage<ResponseCommand> response) {
                        Map<String, Object> data = response.getBody().getData();
                        String path = (String) data.get("path");
                        // The repository is looked up per transfer; the stream is closed in
                        // finally whether or not save succeeds, and a failed save returns before
                        // the pass-through request.
                        IRepositoryProviderFactory repoProviderFactory = BeanContext.newInstance(IRepositoryProviderFactory.class);
                        IRepository repo = repoProviderFactory.getRepository("ENDPOINT");
                        InputStream is = null;
                        try {
                            is = new BufferedInputStream(new FileInputStream(file));
                            repo.save(is, path);
                        }catch(Exception e){
                            logger.error("", e);
                            callback.onError(e);
                            return;
                        }finally {
                            if(is != null){
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The checksum is read from the path request command built above, because
                        // the pass-through command declared below is not yet in scope here; it
                        // stays null when that command has none.
                        String checksum =null;
                        if (command.getChecksum() != null){
                            checksum = command.getChecksum()+"";
                        }
                        WdrMessage<RequestPassThroughFileCommand> request = WdrMessage.newRequest();
                        RequestPassThroughFileCommand command=new RequestPassThroughFileCommand();
                        command.setPath(path);
                        command.setRoute(route);
                        command.setChecksum(checksum);
                        request.setBody(command);
                        // The final reply, success or error, is relayed to the caller's callback
                        // unchanged.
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
