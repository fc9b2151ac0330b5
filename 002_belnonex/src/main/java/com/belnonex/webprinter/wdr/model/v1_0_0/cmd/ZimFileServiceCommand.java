/*
 * Defines the ZIM_FILE_SERVICE command with no fields of its own; the constructor only passes
 * COMMAND to the superclass.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class ZimFileServiceCommand extends AbstractCommand {

    private static final long serialVersionUID = 7631674143177820770L;
    public static final String COMMAND = "ZIM_FILE_SERVICE";

    public ZimFileServiceCommand() {
        super(COMMAND);
    }

}
