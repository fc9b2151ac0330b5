/*
 * Command body named MAKE_VIRT_PRINTER_FOR_BOX. It carries a box id, two numeric ports for the box
 * and the server, and two strings for a virtual printer driver and port.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class MakeVirtualPrinterCommand extends AbstractCommand {

	public static final String COMMAND = "MAKE_VIRT_PRINTER_FOR_BOX";

	private String boxId;
	/**
	 * Both ports are primitive ints, so an unset port reads as 0 rather than null, unlike the
	 * string virtual printer port.
	 */
	private int boxPort;
	private int serverPort;
	private String vprinterDriver;
	private String vprinterPort;

	private static final long serialVersionUID = -7201804954740938858L;

	public String getBoxId() {
		return boxId;
	}

	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}

	public int getBoxPort() {
		return boxPort;
	}

	public void setBoxPort(int boxPort) {
		this.boxPort = boxPort;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getVprinterDriver() {
		return vprinterDriver;
	}

	public void setVprinterDriver(String vprinterDriver) {
		this.vprinterDriver = vprinterDriver;
	}

	public String getVprinterPort() {
		return vprinterPort;
	}

	public void setVprinterPort(String vprinterPort) {
		this.vprinterPort = vprinterPort;
	}

	/**
	 * Fixes the command name for every instance; there is no constructor taking the fields, so
	 * they are filled through setters afterwards.
	 */
	public MakeVirtualPrinterCommand() {
		super(COMMAND);
	}

}
