/*
 * Carries the unimanSn and the rule id that a REQUEST_DELETE_IP_ASSIGN_RULE command needs. Both
 * are plain strings that start null and are set independently.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

/** This command use for request dropping a ip assign rule. */
public class RequestDeleteIpAssignRuleCommand extends AbstractCommand {

    /**
     * An explicit serial version keeps serialized instances readable after compatible changes to
     * the class; changing it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = -1439519939787969478L;
    public static final String COMMAND = "REQUEST_DELETE_IP_ASSIGN_RULE";

    private String unimanSn;

    private String id;

    public RequestDeleteIpAssignRuleCommand() {
        super(COMMAND);
    }

    public String getUnimanSn() {
        return unimanSn;
    }

    public void setUnimanSn(String unimanSn) {
        this.unimanSn = unimanSn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
