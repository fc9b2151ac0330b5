/*
 * Carries a unimanSn and a regionKey for the REQUEST_ENDPOINT_INFO command. Both strings start
 * null and are set separately, and the constructor passes COMMAND to the superclass.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

/** This command use for request endpoint information. */
public class RequestEndpointInfoCommand extends AbstractCommand {

    private static final long serialVersionUID = -1439519939787969478L;
    public static final String COMMAND = "REQUEST_ENDPOINT_INFO";

    private String unimanSn;

    private String regionKey;

    public RequestEndpointInfoCommand() {
        super(COMMAND);
    }

    public String getUnimanSn() {
        return unimanSn;
    }

    public void setUnimanSn(String unimanSn) {
        this.unimanSn = unimanSn;
    }

    /**
     * regionKey is set apart from unimanSn, so an instance can hold either one while the other is
     * still null.
     */
    public String getRegionKey() {
        return regionKey;
    }

    public void setRegionKey(String regionKey) {
        this.regionKey = regionKey;
    }

}
