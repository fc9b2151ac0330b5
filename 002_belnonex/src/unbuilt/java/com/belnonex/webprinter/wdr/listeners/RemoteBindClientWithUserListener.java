/*
 * Handles REMOTE_BIND_CLIENT_AND_PUSER by saving the platform user carried in the command, then
 * refreshing the login window if one is open. When a dedicated platform is configured, it also
 * hides that window and brings the main window forward with refreshed user and network details. It
 * then replies with success true under the request's message id.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.ui.layout.LoginWindow;
import com.belnonex.webprinter.ui.layout.MainWindow;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteBindClientWithUserCommand;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RemoteBindClientWithUserListener extends AbstractWdrEventListener {

    private PlatformClientDataService platformClientDataService = BeanContext.newInstance(PlatformClientDataService.class);

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {
        // The cast relies on the payload matching this command; supports() admits only the bind
        // command name.
        RemoteBindClientWithUserCommand command = (RemoteBindClientWithUserCommand) wdrEvent.getData();
        platformClientDataService.save(command.getPlatformUser());
        LoginWindow window = LoginWindow.getCurrentInstance();
        if (window != null) {
            // Closing the window no longer exits. The refresh is called only after the save, so it
            // runs with the new binding stored.
            window.setExitOnClose(false);
            window.refreshState();
        }
        String dedicatedPlatform = GlobalEnvironment.getInstance().get("webprinter.dedicated.platform");
        // Any non-empty value of webprinter.dedicated.platform switches to the main window; an
        // unset or empty value leaves the windows as they are.
        if(!StringUtils.isEmpty(dedicatedPlatform)){
            if (window != null) {
                window.setVisible(false);
            }
            MainWindow.toFront(MainWindow.getInstance());
            MainWindow.getInstance().refreshUserAndNetworkInfo();
        }
        WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
        response.getBody().getData().put("success",true);
        // The reply reports success true whenever the steps above complete without throwing.
        wdrEvent.reply(response,null);
    }

    @Override
    public boolean supports(WdrMessageEvent wdrEvent, String command) {
        return "REMOTE_BIND_CLIENT_AND_PUSER".equals(command);
    }

    @Override
    public List<String> supportedCommands() {
        return Arrays.asList("REMOTE_BIND_CLIENT_AND_PUSER");
    }
}
