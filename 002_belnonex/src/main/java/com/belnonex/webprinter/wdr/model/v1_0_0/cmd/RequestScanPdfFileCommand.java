/*
 * Carries a taskId and a connectSn for the REQUEST_SCAN_PDF_FILE command. Both strings start null
 * and are set separately, and the constructor passes COMMAND to the superclass.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class RequestScanPdfFileCommand extends AbstractCommand {

    private static final long serialVersionUID = -4275488281961230033L;

    public static final String COMMAND = "REQUEST_SCAN_PDF_FILE";

    private String taskId;

    private String connectSn;

    public String getConnectSn() {
        return connectSn;
    }

    public void setConnectSn(String connectSn) {
        this.connectSn = connectSn;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public RequestScanPdfFileCommand() {
        super(COMMAND);
    }

}
