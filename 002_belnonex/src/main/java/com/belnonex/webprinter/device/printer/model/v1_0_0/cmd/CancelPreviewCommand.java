/*
 * Command object carrying a preview id. The no-arg constructor passes the fixed CANCEL_PREVIEW
 * name to the base command, and the id stays null until the setter is called.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class CancelPreviewCommand extends AbstractCommand {
	private static final long serialVersionUID = -568992585108117746L;
	public final static String COMMAND="CANCEL_PREVIEW";
	private String previewId;
	
	public CancelPreviewCommand() {
		super(COMMAND);
	}

	public String getPreviewId() {
		return previewId;
	}

	public void setPreviewId(String previewId) {
		this.previewId = previewId;
	}
}
