/*
 * Wraps another Command together with a WdrRoute under the WDR_TRANSIT command, so one command can
 * be carried inside this one. Both fields start null and are stored by reference.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

/** Transit command. */
public class TransitCommand extends AbstractCommand {

    public static final String COMMAND = "WDR_TRANSIT";

    /**
     * Holds the inner command exactly as given; the setter stores the reference without copying
     * it.
     */
    private Command nestedCommand;

    private WdrRoute route;

    private static final long serialVersionUID = 9039119533915672920L;

    public TransitCommand() {
        super(COMMAND);
    }

    public WdrRoute getRoute() {
        return route;
    }

    public void setRoute(WdrRoute route) {
        this.route = route;
    }

    public Command getNestedCommand() {
        return nestedCommand;
    }

    public void setNestedCommand(Command nestedCommand) {
        this.nestedCommand = nestedCommand;
    }

}
