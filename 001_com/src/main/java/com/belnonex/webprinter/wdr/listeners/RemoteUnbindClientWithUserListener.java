/*
 * Handles the REMOTE_UNBIND_CLIENT_AND_PUSER command by comparing the incoming platform user with
 * the one stored under the same platform code. Afterwards the login window, if open, is kept from
 * exiting on close and is refreshed. A reply with success set to true is sent, and a new thread
 * calls reconnect after 3 s.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.ui.layout.LoginWindow;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteUnbindClientWithUserCommand;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RemoteUnbindClientWithUserListener extends AbstractWdrEventListener {
    private PlatformClientDataService platformClientDataService = BeanContext.newInstance(PlatformClientDataService.class);
    private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {
        RemoteUnbindClientWithUserCommand command = (RemoteUnbindClientWithUserCommand) wdrEvent.getData();

        PlatformUser inPlatformUser = command.getPlatformUser();
        String platformCode = inPlatformUser.getPlatformCode();
        String openId = inPlatformUser.getOpenId();

        // Three cases. If nothing is stored, the incoming user is unbound online. If the stored
        // openId equals the incoming one, only the local record is deleted. If the stored openId
        // differs, the stored user, not the incoming one, is unbound online.
        PlatformUser platformUser = platformClientDataService.get(platformCode);

        if (platformUser == null) {
            platformClientDataService.onlineUnbind(inPlatformUser);
        } else if (StringUtils.equals(openId, platformUser.getOpenId())) {
            platformClientDataService.delete(platformCode);
        } else {
            platformClientDataService.onlineUnbind(platformUser);
        }

        LoginWindow window = LoginWindow.getCurrentInstance();
        if (window != null) {
            window.setExitOnClose(false);
            window.refreshState();
        }

        WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
        // success is put as true whichever of the three cases ran.
        response.getBody().getData().put("success", true);
        wdrEvent.reply(response, null);
        
        // The reconnect is delayed on its own thread, so the reply above is sent first and the
        // handler returns at once.
        new Thread() {

            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                wdrClientService.reconnect();
            }

        }.start();
        
    }

    @Override
    public boolean supports(WdrMessageEvent wdrEvent, String command) {
        return "REMOTE_UNBIND_CLIENT_AND_PUSER".equals(command);
    }

    @Override
    public List<String> supportedCommands() {
        return Arrays.asList("REMOTE_UNBIND_CLIENT_AND_PUSER");
    }
}
