/*
 * Identifies an item by uuid together with a fromSn for the REQUEST_SCAN_IMAGE_FILE command. Both
 * strings start null, and the constructor passes COMMAND to the superclass so each instance
 * carries that name.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class RequestScanImageFileCommand extends AbstractCommand {

    private static final long serialVersionUID = 7333365338631866228L;
    public static final String COMMAND = "REQUEST_SCAN_IMAGE_FILE";

    private String uuid;

    private String fromSn;

    public String getFromSn() {
        return fromSn;
    }

    public void setFromSn(String fromSn) {
        this.fromSn = fromSn;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public RequestScanImageFileCommand() {
        super(COMMAND);
    }

}
