/*
 * A command named QUERY_SHARED_DEVICE that names one device by its name and type, together with a
 * clientSn. It carries only these three strings, each null until its setter runs.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * Asks how one of this client's devices is shared.
 */
public class QuerySharedDeviceCommand extends AbstractCommand {

	private static final long serialVersionUID = 200914416487402831L;

	/**
	 * The name the constructor hands to AbstractCommand for every instance.
	 */
	public static final String COMMAND = "QUERY_SHARED_DEVICE";

	private String clientSn;
	private String deviceName;
	private String deviceType;

	public QuerySharedDeviceCommand() {
		super(COMMAND);
	}

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
