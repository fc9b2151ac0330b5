/*
 * Carries only a unimanSn for the REQUEST_QUERY_IP_ASSIGN_RULE command. The constructor passes
 * COMMAND to the superclass, and unimanSn stays null until it is set.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class RequestQueryIpAssignRuleCommand  extends AbstractCommand {

    private static final long serialVersionUID = -1439519939787969478L;
    public static final String COMMAND = "REQUEST_QUERY_IP_ASSIGN_RULE";
    
    private String unimanSn;
    
    public RequestQueryIpAssignRuleCommand() {
        super(COMMAND);
    }

    public String getUnimanSn() {
        return unimanSn;
    }

    public void setUnimanSn(String unimanSn) {
        this.unimanSn = unimanSn;
    }
    
}
