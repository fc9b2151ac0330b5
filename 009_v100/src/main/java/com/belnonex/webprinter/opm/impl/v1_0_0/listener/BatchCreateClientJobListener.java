/*
 * Handles the BATCH_CREATE_CLIENT_JOB request. The incoming client job list is logged as JSON,
 * stored through OpmJobService.batchCreateJobs, and acknowledged under the original message id.
 * The command name appears in both supports and supportedCommands, so renaming it means changing
 * both. A failure at any step is reported back as an error reply holding the exception message
 * rather than thrown.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.listener;

import com.google.gson.Gson;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmJobService;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseErrorCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientJob;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.cmd.BatchCreateClientJobCommand;

import java.util.Arrays;
import java.util.List;

@OsgiService
public class BatchCreateClientJobListener extends AbstractWdrEventListener {

    @OsgiWired
    private Log logger;
    @OsgiWired
    private OpmJobService opmJobService;

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {

        try {
            Gson gson = new Gson();
            // The generic getData result is cast on assignment, so a payload that is not this
            // command type fails here and is answered through the catch block.
            BatchCreateClientJobCommand data = wdrEvent.getData();
            List<OpmClientJob> clientJobList = data.getClientJobList();
            logger.info("BatchCreateClientJobListener got data: " + gson.toJson(clientJobList));

            opmJobService.batchCreateJobs(clientJobList);

            // Sent only when batchCreateJobs has returned normally; the error path below replaces
            // it otherwise.
            WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
            wdrEvent.reply(response, null);
        } catch (Exception e) {
            // The exception message is the only detail the requester receives; the stack trace is
            // neither logged nor returned.
            WdrMessage<ResponseErrorCommand> errorResponse = WdrMessage.newErrorResponse(wdrEvent.getMsgId(), e
               .getMessage());

            wdrEvent.reply(errorResponse, null);
        }
    }

    @Override
    public boolean supports(WdrMessageEvent wdrEvent, String command) {
        return "BATCH_CREATE_CLIENT_JOB".equals(command);
    }

    @Override
    public List<String> supportedCommands() {
        return Arrays.asList("BATCH_CREATE_CLIENT_JOB");
    }

}
