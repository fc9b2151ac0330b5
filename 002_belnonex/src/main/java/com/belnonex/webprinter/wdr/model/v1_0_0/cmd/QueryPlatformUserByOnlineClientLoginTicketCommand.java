/*
 * Carries a ticket and an sn for the command named QRY_PU_BY_OLC_LOGIN_TCK. Both start null and
 * are set only through the setters.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class QueryPlatformUserByOnlineClientLoginTicketCommand extends AbstractCommand {

    private static final long serialVersionUID = 4698414811508136045L;
    public static final String COMMAND = "QRY_PU_BY_OLC_LOGIN_TCK";

    private String ticket;

    private String sn;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * Passes COMMAND to the superclass, so every instance carries the same command name.
     */
    public QueryPlatformUserByOnlineClientLoginTicketCommand() {
        super(COMMAND);
    }
}
