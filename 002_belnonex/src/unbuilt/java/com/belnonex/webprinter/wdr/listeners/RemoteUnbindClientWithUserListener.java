/*
 * Handles REMOTE_UNBIND_CLIENT_AND_PUSER by comparing the incoming platform user with the one
 * stored under the same platform code. If nothing is stored, or the stored openId differs, it
 * calls onlineUnbind; if the openIds match, it deletes the stored entry instead. It then refreshes
 * the login window if one is open and replies with success true.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.ui.layout.LoginWindow;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteUnbindClientWithUserCommand;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RemoteUnbindClientWithUserListener extends AbstractWdrEventListener {

    private PlatformClientDataService platformClientDataService = BeanContext.newInstance(PlatformClientDataService.class);

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {
        RemoteUnbindClientWithUserCommand command = (RemoteUnbindClientWithUserCommand) wdrEvent.getData();
        PlatformUser inPlatformUser = command.getPlatformUser();
        String platformCode = inPlatformUser.getPlatformCode();
        String openId = inPlatformUser.getOpenId();
        PlatformUser platformUser = platformClientDataService.get(platformCode);
        if(platformUser == null){
            // With no stored entry, the incoming user itself is passed to onlineUnbind.
            platformClientDataService.onlineUnbind(inPlatformUser);
        }else{
            // StringUtils.equals is null-safe, so two null openIds count as a match and lead to
            // deletion.
            if(StringUtils.equals(openId,platformUser.getOpenId())){
                platformClientDataService.delete(platformCode);
            }else{
                // The stored user is passed, not the incoming one. With stored openId A and
                // incoming B, onlineUnbind receives A's record and the local entry is not deleted.
                platformClientDataService.onlineUnbind(platformUser);
            }
        }
        LoginWindow window = LoginWindow.getCurrentInstance();
        if (window != null) {
            window.setExitOnClose(false);
            window.refreshState();
        }
        WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
        // Success true is sent on every branch; a service call that throws ends the method before
        // any reply.
        response.getBody().getData().put("success",true);
        wdrEvent.reply(response,null);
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
