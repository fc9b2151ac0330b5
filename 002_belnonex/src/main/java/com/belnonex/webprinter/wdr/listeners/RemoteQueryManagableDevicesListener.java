/*
 * Answers REMOTE_QRY_MANAGABLE_DEVICES by replying, under the request's message id, with a
 * deviceList that is always empty. The request's payload is never read.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RemoteQueryManagableDevicesListener extends AbstractWdrEventListener {

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {
        WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
        // The shared immutable empty list means receivers get an empty array rather than null or a
        // missing key.
        response.getBody().getData().put("deviceList",Collections.emptyList());
        wdrEvent.reply(response,null);
    }

    @Override
    public boolean supports(WdrMessageEvent wdrEvent, String command) {
        return "REMOTE_QRY_MANAGABLE_DEVICES".equals(command);
    }

    @Override
    public List<String> supportedCommands() {
        return Arrays.asList("REMOTE_QRY_MANAGABLE_DEVICES");
    }
}
