/*
 * Carries one sn value for the command named by COMMAND. The constructor hands that name to the
 * superclass, and sn stays null until it is set.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class QueryVipTrialEnabledCommand extends AbstractCommand {

    public static final String COMMAND = "QUERY_VIP_TRIAL_ENABLED";

    private String sn;

    private static final long serialVersionUID = -3587565288534952964L;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public QueryVipTrialEnabledCommand() {
        super(COMMAND);
    }

}
