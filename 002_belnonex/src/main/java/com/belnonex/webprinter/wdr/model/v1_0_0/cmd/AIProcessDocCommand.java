/*
 * Names a document by id and carries the user print settings as a single string; the constructor
 * fixes the command name, and neither field is parsed or checked here.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class AIProcessDocCommand extends AbstractCommand {
	private static final long serialVersionUID = -8469463530663998991L;
	public static final String COMMAND="AI_PROC_DOC";
	private String docId;
	private String userPrintSettings;
	public AIProcessDocCommand() {
		super(COMMAND);
	}
	public String getUserPrintSettings() {
		return userPrintSettings;
	}
	public void setUserPrintSettings(String userPrintSettings) {
		this.userPrintSettings = userPrintSettings;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	
	
	
}
