/*
 * Answers QUERY_CLIENT_INFO with a ClientInfo describing this machine: host name, OS name, OS
 * user, the local identity's serial number and up to two local IP addresses. It sends this back
 * under the request's message id together with a uniman flag fixed at false.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.utils.OSUtil;
import com.belnonex.webprinter.utils.NetworkUtil;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.ep.ClientInfo;

import java.net.SocketException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryClientInfoListener extends AbstractWdrEventListener {

    private Log logger = LogFactory.getLog(this.getClass());

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {
        String hostname = OSUtil.getHostname();
        String osname = OSUtil.getOSName();
        ClientInfo ci = new ClientInfo();
        ci.setName(hostname);
        ci.setOs(osname);
        try {
            List<String> ips = NetworkUtil.getLocalIpAddress();
            StringBuilder sbIp = new StringBuilder();
            // Only the first two addresses are kept, joined by a comma. For [a, b, c] the field
            // becomes "a,b", a single address gives "a", and an empty list gives an empty string.
            if(ips.size()>=2){
                sbIp.append(ips.get(0)).append(",").append(ips.get(1));
            }else if(!ips.isEmpty()){
                sbIp.append(ips.get(0));
            }
            ci.setIp(sbIp.toString());
        } catch (SocketException e) {
            logger.warn(e);
        }
        ci.setOsUser(OSUtil.getOSUserName());
        ci.setSn(WebprinterIdentity.get().getSn());
        // Nothing in this method changes the flag, so every reply reports uniman as false.
        boolean uniman = false;
        WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
        response.getBody().getData().put("clientInfo",ci);
        response.getBody().getData().put("uniman",uniman);
        wdrEvent.reply(response,null);
    }

    @Override
    public boolean supports(WdrMessageEvent wdrEvent, String command) {
        return "QUERY_CLIENT_INFO".equals(command);
    }

    @Override
    public List<String> supportedCommands() {
        return Arrays.asList("QUERY_CLIENT_INFO");
    }
}
