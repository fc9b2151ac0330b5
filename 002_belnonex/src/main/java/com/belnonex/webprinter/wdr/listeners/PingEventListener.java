/*
 * Answers a liveness probe. When the command name is WDR_PING, it builds a response tied to the
 * incoming message id and replies with only success set to true.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.framework.event.EventFilter;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

import java.util.Arrays;
import java.util.List;

/**
 * The filter limits delivery to WdrMessageEvent instances. supports() then narrows handling to the
 * single ping command name.
 */
@EventFilter(WdrMessageEvent.class)
public class PingEventListener extends AbstractWdrEventListener {

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {
        // Reusing the request's message id lets the sender pair this reply with its ping.
        String msgId = wdrEvent.getMsgId();
        WdrMessage<ResponseCommand> response = WdrMessage.newResponse(msgId);
        response.getBody().getData().put("success",true);
        wdrEvent.reply(response,null);
    }

    @Override
    public boolean supports(WdrMessageEvent wdrEvent, String cmd) {
        return "WDR_PING".equals(cmd);
    }

    @Override
    public List<String> supportedCommands() {
        return Arrays.asList("WDR_PING");
    }
}
