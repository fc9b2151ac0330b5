/*
 * Handles REMOTE_BIND_QRCODE_SCANNED. When the command reports the client as bound, it stores the
 * platform user unless the entry already stored for that platform code has the same openId. It
 * refreshes the login window if one is open and replies with a ClientInfo of host name, OS name,
 * OS user and serial, without IP addresses. A scan reported as unbound changes no stored data.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.run.OSUtil;
import com.belnonex.webprinter.ui.layout.LoginWindow;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.ep.ClientInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteBindQrodeScannedCommand;

import java.util.Arrays;
import java.util.List;

public class RemoteBindQrodeScannedListener extends AbstractWdrEventListener {

    private PlatformClientDataService platformClientDataService = BeanContext.newInstance(PlatformClientDataService.class);

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {
        RemoteBindQrodeScannedCommand command = (RemoteBindQrodeScannedCommand) wdrEvent.getData();
        PlatformUser platformUser = command.getPlatformUser();
        boolean bound  = command.isBound();
        // For platform code P with stored openId X, an incoming X skips the save. An incoming Y,
        // or no stored entry at all, leads to save.
        if (bound) {
            PlatformUser dbUser = platformClientDataService.get(platformUser.getPlatformCode());
            // equals is called on the incoming openId, so it must be non-null whenever a stored
            // user exists for that code.
            if(dbUser == null || !platformUser.getOpenId().equals(dbUser.getOpenId())){
                platformClientDataService.save(platformUser);
            }
        }
        LoginWindow window = LoginWindow.getCurrentInstance();
        // Runs whether or not the client is bound, so the window also reflects an unbound scan.
        if (window != null) {
            window.setExitOnClose(false);
            window.refreshState();
        }
        WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
        // This OSUtil comes from the run package, not the utils package used by the client-info
        // query.
        String hostname = OSUtil.getHostname();
        String osname = OSUtil.getOSName();
        ClientInfo ci = new ClientInfo();
        ci.setName(hostname);
        ci.setOs(osname);
        ci.setOsUser(OSUtil.getOSUserName());
        ci.setSn(WebprinterIdentity.get().getSn());
        // Only clientInfo is put in the reply data; unlike the bind and unbind handlers, no
        // success key is sent.
        response.getBody().getData().put("clientInfo",ci);
        wdrEvent.reply(response,null);
    }

    @Override
    public boolean supports(WdrMessageEvent wdrEvent, String command) {
        return "REMOTE_BIND_QRCODE_SCANNED".equals(command);
    }

    @Override
    public List<String> supportedCommands() {
        return Arrays.asList("REMOTE_BIND_QRCODE_SCANNED");
    }
}
