/*
 * Command body named PUSH_BOX_SERVER_NODE_AND_DRIVERS. It carries a server node's id, Ethernet IP,
 * OS name, and manage and data ports. It also holds a client serial number and a list of
 * DriverInfo entries.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;

public class PushBoxServerNodeAndDriversCommand extends AbstractCommand {

	private static final long serialVersionUID = -6369149670499725226L;
	public static final String COMMAND = "PUSH_BOX_SERVER_NODE_AND_DRIVERS";

	private String serverNodeId;
	private String ethernetIp;
	private String osName;
	/**
	 * Both ports are primitive ints and read as 0 when never set, while the string fields stay
	 * null.
	 */
	private int managePort;
	private int dataPort;
	private String clientSn;

	/**
	 * The setter stores the caller's list reference as given and the getter returns that same
	 * reference; it stays null until setDrivers is called.
	 */
	private List<DriverInfo> drivers;

	public PushBoxServerNodeAndDriversCommand() {
		super(COMMAND);
	}

	public String getServerNodeId() {
		return serverNodeId;
	}

	public void setServerNodeId(String serverNodeId) {
		this.serverNodeId = serverNodeId;
	}

	public String getEthernetIp() {
		return ethernetIp;
	}

	public void setEthernetIp(String ethernetIp) {
		this.ethernetIp = ethernetIp;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public int getManagePort() {
		return managePort;
	}

	public void setManagePort(int managePort) {
		this.managePort = managePort;
	}

	public int getDataPort() {
		return dataPort;
	}

	public void setDataPort(int dataPort) {
		this.dataPort = dataPort;
	}

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}

	public List<DriverInfo> getDrivers() {
		return drivers;
	}

	public void setDrivers(List<DriverInfo> drivers) {
		this.drivers = drivers;
	}
}
