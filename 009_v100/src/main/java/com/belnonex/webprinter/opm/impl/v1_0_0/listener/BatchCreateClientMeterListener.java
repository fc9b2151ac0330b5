/*
 * Handles the BATCH_CREATE_CLIENT_METER request by logging the client meter list as JSON and
 * handing it to OpmClientService.batchCreateClientMeters. The request is then answered under its
 * own message id. Success and failure share one shape: the try block ends in a plain response, and
 * any exception ends in an error response with its message. Routing is by the exact command name,
 * which supports and supportedCommands both carry.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.listener;

import com.google.gson.Gson;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmClientService;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseErrorCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientMeter;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.cmd.BatchCreateClientMeterCommand;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@OsgiService
public class BatchCreateClientMeterListener extends AbstractWdrEventListener {

    @OsgiWired
    private Log logger;
    @OsgiWired
    private OpmClientService opmClientService;

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {

        try {
            Gson gson = new Gson();
            // The generic getData result is cast on assignment, so a mismatched payload type
            // throws here and takes the error path.
            BatchCreateClientMeterCommand data = wdrEvent.getData();
            List<OpmClientMeter> clientMeterList = data.getClientMeterList();
            logger.info("BatchCreateClientMeterListener got data: " + gson.toJson(clientMeterList));

            opmClientService.batchCreateClientMeters(clientMeterList);

            // The plain response goes out only after the meters call returns without an exception.
            WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
            wdrEvent.reply(response, null);
        } catch (Exception e) {
            WdrMessage<ResponseErrorCommand> errorResponse = WdrMessage.newErrorResponse(wdrEvent.getMsgId(), e
               .getMessage());

            wdrEvent.reply(errorResponse, null);
        }

    }

    @Override
    public boolean supports(WdrMessageEvent wdrEvent, String command) {
        // StringUtils.equals is null-safe, so a null command returns false instead of throwing.
        return StringUtils.equals(command, "BATCH_CREATE_CLIENT_METER");
    }

    @Override
    public List<String> supportedCommands() {
        return Arrays.asList("BATCH_CREATE_CLIENT_METER");
    }
}
