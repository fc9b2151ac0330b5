/*
 * Carries the id of one task to cancel, sent under the fixed name CANCEL_TASK set by the
 * constructor.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class CancelScanTaskCommand extends AbstractCommand {
	private static final long serialVersionUID = 1497102819779535308L;
	public static final String COMMAND = "CANCEL_TASK";
	private String taskId;

	public CancelScanTaskCommand() {
		super(COMMAND);
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
}
