/*
 * Carries a query named by COMMAND that holds a unimanSn and a platformCode. The no-argument
 * constructor fixes the command name, and both fields start null until their setters are called.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class QueryCorpInfoAtUnimanCommand extends AbstractCommand {

    private static final long serialVersionUID = 4253444243981634865L;

    public static final String COMMAND = "QUERY_CORPINFO_AT_UNIMAN";

    private String unimanSn;

    private String platformCode;

    public QueryCorpInfoAtUnimanCommand() {
        super(COMMAND);
    }

    public String getUnimanSn() {
        return unimanSn;
    }

    public void setUnimanSn(String unimanSn) {
        this.unimanSn = unimanSn;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

}
