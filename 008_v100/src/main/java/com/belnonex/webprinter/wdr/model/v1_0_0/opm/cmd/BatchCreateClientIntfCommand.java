/*
 * Wraps a list of OpmClientIntf as a command. The no-argument constructor passes COMMAND to
 * AbstractCommand, so every instance is built with that name. The list is null until set and is
 * kept by reference, not copied.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.opm.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;
import java.util.List;

/**
 * A client hands the platform the print queues it found, under COMMAND.
 */
public class BatchCreateClientIntfCommand extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	public static final String COMMAND = "BATCH_CREATE_CLIENT_INTF";

	private List<OpmClientIntf> clientIntfList;

	public BatchCreateClientIntfCommand() {
		super(COMMAND);
	}

	public List<OpmClientIntf> getClientIntfList() {
		return clientIntfList;
	}

	public void setClientIntfList(List<OpmClientIntf> clientIntfList) {
		this.clientIntfList = clientIntfList;
	}
}
