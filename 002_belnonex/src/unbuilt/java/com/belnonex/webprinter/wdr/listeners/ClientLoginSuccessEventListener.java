/*
 * Reacts to a successful client login by deciding whether the connection is finished or needs
 * another hop. With no users it dispatches a failed ConnectionFinishEvent, and for any endpoint
 * whose client serial is not "Anyprinter_Cloud" it dispatches a successful one. For that cloud
 * serial it asks WdrClientService for the users' uniman servers and gathers every IP address of
 * every server. It then hands that list to LoopConnectEndpoint, which keeps trying them on its own
 * thread.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventFilter;
import com.belnonex.webprinter.framework.event.EventListener;
import com.belnonex.webprinter.utils.GlobalEventContainer;
import com.belnonex.webprinter.wdr.api.ClientLoginSuccessEvent;
import com.belnonex.webprinter.wdr.api.ConnectionFinishEvent;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.model.v1_0_0.ServerInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.UnimanServerInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@EventFilter(ClientLoginSuccessEvent.class)
public class ClientLoginSuccessEventListener implements EventListener {

    /**
     * Obtained once per listener instance. It is used here for the uniman lookup and passed on so
     * the retry loop can test and reconnect endpoints.
     */
    private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
    private Log logger = LogFactory.getLog(this.getClass());

    @Override
    public void on(Event event) {
        // Events of any other type are ignored, which keeps the cast below from failing.
        if(!ClientLoginSuccessEvent.class.isInstance(event)) return;
        ClientLoginSuccessEvent loginEvent = (ClientLoginSuccessEvent) event;
        WdrEndpoint endpoint = loginEvent.getEndpoint();
        List<PlatformUser> users = loginEvent.getUsers();
        String user = "none";
        if(CollectionUtils.isNotEmpty(users)){
            // Only the first user is named in logs, as "name - userId". String.valueOf turns a
            // null name into "null" instead of throwing.
            user = new StringBuilder(String.valueOf(users.get(0).getName())).append(" - ").append(users.get(0).getUserId()).toString();
        }
        logger.warn(String.format("User [%s] login to %s success , check uniman info",user,endpoint.getUri().toString()));
        // Checked after the log line so a login with no users is still recorded before the failed
        // finish event.
        if(CollectionUtils.isEmpty(users)){
            GlobalEventContainer.getInstance().dispatch(new ConnectionFinishEvent(false));
            return;
        }
        String sn = endpoint.getClientSn();
        // StringUtils.equals is null-safe: a null serial counts as not matching and also takes the
        // success path.
        if(!StringUtils.equals(sn, "Anyprinter_Cloud")){
            GlobalEventContainer.getInstance().dispatch(new ConnectionFinishEvent(true));
            return;
        }
        List<UnimanServerInfo> unimans = wdrClientService.retrieveUnimans(users);
        if(CollectionUtils.isEmpty(unimans)){
            GlobalEventContainer.getInstance().dispatch(new ConnectionFinishEvent(false));
            logger.warn(String.format("User [%s] not found unimans",user));
            return;
        }
        List<String> unmIps = new ArrayList<>();
        for(UnimanServerInfo u:unimans){
            List<ServerInfo> servers = u.getServers();
            // Servers with null or empty lists are skipped. Addresses from all servers are
            // appended in order, with duplicates kept.
            if(CollectionUtils.isNotEmpty(servers))for(ServerInfo s:servers)unmIps.addAll(s.getIpAddress());
        }
        logger.warn(String.format("User [%s] get uniman ip [%s] , ",user,unmIps));
        // connect returns at once and the outcome is decided on the loop's thread, so no finish
        // event is dispatched here on this path.
        LoopConnectEndpoint.connect(wdrClientService,unmIps);
    }
}
