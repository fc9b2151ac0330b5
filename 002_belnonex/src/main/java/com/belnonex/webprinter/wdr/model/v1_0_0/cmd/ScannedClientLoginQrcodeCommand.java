/*
 * Carries a ticket and a reqId for the SCANNED_CLIENT_LOGIN_QRCODE command. Both strings start
 * null and are set separately, and the constructor passes COMMAND to the superclass.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class ScannedClientLoginQrcodeCommand extends AbstractCommand {

    private static final long serialVersionUID = -8752893415781354407L;
    public static final String COMMAND = "SCANNED_CLIENT_LOGIN_QRCODE";

    private String ticket;

    private String reqId;

    public ScannedClientLoginQrcodeCommand() {
        super(COMMAND);
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

}
