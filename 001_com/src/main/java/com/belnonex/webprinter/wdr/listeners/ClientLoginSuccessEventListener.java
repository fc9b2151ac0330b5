/*
 * Reacts to a successful client login by deciding whether the connection is finished or a jump to
 * another server is needed. Endpoints whose client SN is not "Anyprinter_Cloud" finish at once
 * with success. Otherwise the logged-in users are used to fetch uniman server lists, and their SNs
 * and IP addresses are collected. If the endpoint's SN is among those SNs, only the main window is
 * refreshed. If not, LoopConnectEndpoint tries the collected IPs in turn, and a
 * ConnectionFinishEvent(false) is dispatched when none connects or when no users or unimans are
 * found.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventFilter;
import com.belnonex.webprinter.framework.event.EventListener;
import com.belnonex.webprinter.ui.layout.MainWindow;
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

/**
 * 登陆成功的事件监听
 */
@EventFilter(value = ClientLoginSuccessEvent.class)
public class ClientLoginSuccessEventListener implements EventListener {

    /**
     * Created when the listener is constructed and reused for every event it handles.
     */
    private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
    private Log logger = LogFactory.getLog(this.getClass());

    @Override
    public void on(Event event) {

        // Events of any other type are ignored, even though the filter annotation already names
        // this type.
        if (!ClientLoginSuccessEvent.class.isInstance(event)) {
            return;
        }

        ClientLoginSuccessEvent loginEvent = (ClientLoginSuccessEvent) event;
        WdrEndpoint endpoint = loginEvent.getEndpoint();
        List<PlatformUser> users = loginEvent.getUsers();

        // Used only as a log label: "none" when the list is null or empty, otherwise the first
        // user's name and id joined by " - ".
        String user = "none";
        if (CollectionUtils.isNotEmpty(users)) {
            user = users.get(0).getName() + " - " + users.get(0).getUserId();
        }
        logger.warn(String.format("User [%s] login to %s success , check uniman info", user, endpoint.getUri().toString()));

        String sn = endpoint.getClientSn();

        // StringUtils.equals is null-safe, so a null SN also takes this early success path.
        if (!StringUtils.equals(sn, "Anyprinter_Cloud")) {
            GlobalEventContainer.getInstance().dispatch(new ConnectionFinishEvent(true));
            return;
        }

        // The uniman lookup needs at least one user, so a cloud login without users ends as a
        // failed connection.
        if (CollectionUtils.isEmpty(users)) {
            GlobalEventContainer.getInstance().dispatch(new ConnectionFinishEvent(false));
            return;
        }

        List<UnimanServerInfo> unimans = wdrClientService.retrieveUnimans(users);

        if (CollectionUtils.isEmpty(unimans)) {
            GlobalEventContainer.getInstance().dispatch(new ConnectionFinishEvent(false));
            logger.warn(String.format("User [%s] not found unimans", user));
            return;
        } else {
            logger.warn(String.format("User [%s]  found unimans", user));
        }

        List<String> unimanSnList = new ArrayList<String>();
        List<String> unmIps = new ArrayList<String>();
        // Unimans without servers add nothing. IP lists are appended in order and duplicates are
        // kept, so LoopConnectEndpoint tries them in this same order.
        for (UnimanServerInfo u : unimans) {
            List<ServerInfo> servers = u.getServers();

            if (CollectionUtils.isNotEmpty(servers)) {
                for (ServerInfo s : servers) {
                    unmIps.addAll(s.getIpAddress());
                    unimanSnList.add(s.getSn());
                }
            }
        }

        String endpointSn = endpoint.getClientSn();
        if (unimanSnList.contains(endpointSn)) {// 内网中的SN是否在列表中
            MainWindow.getInstance().refreshUserAndNetworkInfo();
            try {
                // Blocks the thread delivering the event for 2 s between the refresh and the table
                // reload; an interrupt is only printed and the reload still runs.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MainWindow.getInstance().reloadTable(true);
            return;
        }

        logger.warn(String.format("User [%s] get uniman ip [%s] , ", user, unmIps));

        Boolean success = LoopConnectEndpoint.connect(wdrClientService, unmIps);
        if (!success) {
            GlobalEventContainer.getInstance().dispatch(new ConnectionFinishEvent(false));
        }

        // Runs whether or not the jump connect succeeded.
        MainWindow.getInstance().refreshUserAndNetworkInfo();
        MainWindow.getInstance().reloadTable(true);
    }

}
