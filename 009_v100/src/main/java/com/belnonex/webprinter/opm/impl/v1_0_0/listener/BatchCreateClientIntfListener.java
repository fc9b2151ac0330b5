/*
 * Handles the BATCH_CREATE_CLIENT_INTF request. The payload's client interface list is logged as
 * JSON, passed to OpmService.batchCreateClientIntf, and answered under the request's message id.
 * supports and supportedCommands let the dispatcher route only that command here. An exception at
 * any step becomes an error reply carrying its message instead of propagating to the caller.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.listener;

import com.google.gson.Gson;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmService;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseErrorCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.cmd.BatchCreateClientIntfCommand;

import java.util.Arrays;
import java.util.List;

@OsgiService
public class BatchCreateClientIntfListener extends AbstractWdrEventListener {

    @OsgiWired
    private Log logger;
    @OsgiWired
    private OpmService opmService;

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {

        try {
            Gson gson = new Gson();
            // getData is assigned straight to the command type, so a payload of another type
            // throws ClassCastException here and ends in the error reply.
            BatchCreateClientIntfCommand data = wdrEvent.getData();
            List<OpmClientIntf> clientIntfList = data.getClientIntfList();
            logger.info("BatchCreateClientIntfListener got data: " + gson.toJson(clientIntfList));

            opmService.batchCreateClientIntf(clientIntfList);

            // The reply is built only after the batch call returns without throwing. It reuses the
            // request id so the sender can pair it with its request.
            WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
            wdrEvent.reply(response, null);
        } catch (Exception e) {
            WdrMessage<ResponseErrorCommand> errorResponse = WdrMessage.newErrorResponse(wdrEvent.getMsgId(),
               e.getMessage());

            wdrEvent.reply(errorResponse, null);
        }
    }

    @Override
    public boolean supports(WdrMessageEvent wdrEvent, String command) {
        // The event argument is not consulted; only the exact command string matters, and a null
        // command yields false.
        return "BATCH_CREATE_CLIENT_INTF".equals(command);
    }

    @Override
    public List<String> supportedCommands() {
        return Arrays.asList("BATCH_CREATE_CLIENT_INTF");
    }

}
