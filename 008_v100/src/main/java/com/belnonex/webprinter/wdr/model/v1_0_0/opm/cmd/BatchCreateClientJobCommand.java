/*
 * Wraps a list of OpmClientJob as a command. The constructor hands COMMAND to AbstractCommand, so
 * every instance is built with that name. The job list is null until set and is kept by reference.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.opm.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientJob;
import java.util.List;

/**
 * A client hands the platform the print jobs it found, under COMMAND.
 */
public class BatchCreateClientJobCommand extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	public static final String COMMAND = "BATCH_CREATE_CLIENT_JOB";

	private List<OpmClientJob> clientJobList;

	public BatchCreateClientJobCommand() {
		super(COMMAND);
	}

	public List<OpmClientJob> getClientJobList() {
		return clientJobList;
	}

	public void setClientJobList(List<OpmClientJob> clientJobList) {
		this.clientJobList = clientJobList;
	}
}
