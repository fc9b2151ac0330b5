package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

/**
 * The answer to a request that failed, with the reason.
 */
public class ResponseErrorCommand extends AbstractCommand {

	private static final long serialVersionUID = 957299704337633439L;

	public static final String COMMAND = "WDR_RSP_ERR";

	private String reason;

	public ResponseErrorCommand() {
		super(COMMAND);
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
