/*
 * Pairs a taskId with a PlatformUser for the REQ_SEND_SCAN_FILE_TO_PU command. The constructor
 * passes COMMAND to the superclass, and both fields start null.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;

public class RequestSendScanPdfFileToPlatformUserCommand extends AbstractCommand {

    private static final long serialVersionUID = -4275488281961230033L;

    public static final String COMMAND = "REQ_SEND_SCAN_FILE_TO_PU";

    private String taskId;

    /**
     * The PlatformUser object is stored by reference, so the command and the caller share the same
     * instance.
     */
    private PlatformUser platformUser;

    public PlatformUser getPlatformUser() {
        return platformUser;
    }

    public void setPlatformUser(PlatformUser platformUser) {
        this.platformUser = platformUser;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public RequestSendScanPdfFileToPlatformUserCommand() {
        super(COMMAND);
    }

}
