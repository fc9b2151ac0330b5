/*
 * Command object named MAKE_PHANTOM_DRIVER that carries a driver name and a PrinterCapability. The
 * no-arg constructor only fixes the command name in the base class, so both payload fields start
 * null until their setters are called.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0.cmd;

import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterCapability;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class MakePhantomDriverCommand extends AbstractCommand {
	private static final long serialVersionUID = -6906355378172960853L;
	public static final String COMMAND = "MAKE_PHANTOM_DRIVER";
	private String driverName;
	private PrinterCapability capability;

	public MakePhantomDriverCommand() {
		super(COMMAND);
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public PrinterCapability getCapability() {
		return capability;
	}

	public void setCapability(PrinterCapability capability) {
		this.capability = capability;
	}
}
