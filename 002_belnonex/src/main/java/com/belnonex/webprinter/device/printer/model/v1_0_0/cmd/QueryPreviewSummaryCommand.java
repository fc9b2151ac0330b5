/*
 * Command object named QRY_PREVIEW_SUMMARY holding a preview id, which stays null until
 * setPreviewId is called. The constructor only hands the fixed name to the base command.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class QueryPreviewSummaryCommand extends AbstractCommand {
	private static final long serialVersionUID = 2306915672476403252L;
	public static final String COMMAND="QRY_PREVIEW_SUMMARY";
	private String previewId;
	
	public String getPreviewId() {
		return previewId;
	}
	public void setPreviewId(String previewId) {
		this.previewId = previewId;
	}
	public QueryPreviewSummaryCommand() {
		super(COMMAND);
	}
}
