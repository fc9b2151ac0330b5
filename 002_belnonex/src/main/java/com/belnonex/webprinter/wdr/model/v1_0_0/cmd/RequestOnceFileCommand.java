/*
 * Names a file by id together with a fromSn for the REQ_ONCE_FILE command. Both strings start
 * null, and the constructor passes COMMAND to the superclass.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

/** Client request once file from Endpoint. */
public class RequestOnceFileCommand extends AbstractCommand {

    private static final long serialVersionUID = -1693095049394040305L;

    public static final String COMMAND = "REQ_ONCE_FILE";

    private String id;

    private String fromSn;

    public String getFromSn() {
        return fromSn;
    }

    public void setFromSn(String fromSn) {
        this.fromSn = fromSn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The public no-argument constructor lets the object be built first and then filled through
     * its setters.
     */
    public RequestOnceFileCommand() {
        super(COMMAND);
    }
}
