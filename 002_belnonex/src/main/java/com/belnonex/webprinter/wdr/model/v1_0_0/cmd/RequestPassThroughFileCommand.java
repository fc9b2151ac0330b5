/*
 * Describes a file request by path and checksum, paired with a WdrRoute, under the
 * WDR_REQ_PASS_THROUGH_FILE command. The constructor passes COMMAND to the superclass, and all
 * three fields start null.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

public class RequestPassThroughFileCommand extends AbstractCommand {

    public static final String COMMAND = "WDR_REQ_PASS_THROUGH_FILE";

    private String path;

    private String checksum;

    /**
     * The route is stored by reference, so later changes to the same WdrRoute object show through
     * getRoute.
     */
    private WdrRoute route;

    private static final long serialVersionUID = 427467958356153132L;

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public WdrRoute getRoute() {
        return route;
    }

    public void setRoute(WdrRoute route) {
        this.route = route;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public RequestPassThroughFileCommand() {
        super(COMMAND);
    }

}
