/*
 * Carries a file suffix and a nullable checksum for the WDR_REQUEST_SEND_FILE_PATH command. Both
 * defaults are set where the fields are declared, so a fresh instance already holds them.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class RequestSendFilePathCommand extends AbstractCommand {

    public static final String COMMAND = "WDR_REQUEST_SEND_FILE_PATH";

    /**
     * Holds ".tmp" when setSuffix is never called; passing null to the setter replaces it.
     */
    private String suffix = ".tmp";

    /**
     * Boxed as Long so that null, the starting value, stays distinct from a checksum of zero.
     */
    private Long checksum = null;

    private static final long serialVersionUID = 4697901627530252767L;

    public Long getChecksum() {
        return checksum;
    }

    public void setChecksum(Long checksum) {
        this.checksum = checksum;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public RequestSendFilePathCommand() {
        super(COMMAND);
    }

}
