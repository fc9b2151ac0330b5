/*
 * Carries only a unimanSn for the REQUEST_ENDPOINT_DETAIL command. The constructor passes COMMAND
 * to the superclass, and unimanSn stays null until its setter is called.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

/** This command use for request endpoint detail information. */
public class RequestEndpointDetailCommand extends AbstractCommand {

    private static final long serialVersionUID = -1439519939787969478L;
    public static final String COMMAND = "REQUEST_ENDPOINT_DETAIL";

    private String unimanSn;

    public RequestEndpointDetailCommand() {
        super(COMMAND);
    }

    public String getUnimanSn() {
        return unimanSn;
    }

    public void setUnimanSn(String unimanSn) {
        this.unimanSn = unimanSn;
    }

}
