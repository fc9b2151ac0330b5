/*
 * Wraps a list of OpmClientMeter as a command. The no-argument constructor passes COMMAND to
 * AbstractCommand, so every instance is built with that name. The meter list is null until set and
 * is stored as given.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.opm.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientMeter;
import java.util.List;

/**
 * A client hands the platform the meter readings it found, under COMMAND.
 */
public class BatchCreateClientMeterCommand extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	public static final String COMMAND = "BATCH_CREATE_CLIENT_METER";

	private List<OpmClientMeter> clientMeterList;

	public BatchCreateClientMeterCommand() {
		super(COMMAND);
	}

	public List<OpmClientMeter> getClientMeterList() {
		return clientMeterList;
	}

	public void setClientMeterList(List<OpmClientMeter> clientMeterList) {
		this.clientMeterList = clientMeterList;
	}
}
