/*
 * Command that carries a list of DeviceMonitor snapshots under the name COMMAND, which the
 * constructor sets. The list is null until setDeviceMonitors runs and is then kept by reference.
 */
package com.belnonex.webprinter.device.monitor.model.v1_0_0.cmd;

import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceMonitor;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;

public class CollectClientDeviceIndicationCommand extends AbstractCommand {

	private static final long serialVersionUID = 5507440101923758047L;

	public static final String COMMAND = "COLLECT_CLIENT_DEVICE_INDICATION";

	private List<DeviceMonitor> deviceMonitors;

	public CollectClientDeviceIndicationCommand() {
		super(COMMAND);
	}

	public List<DeviceMonitor> getDeviceMonitors() {
		return deviceMonitors;
	}

	public void setDeviceMonitors(List<DeviceMonitor> deviceMonitors) {
		this.deviceMonitors = deviceMonitors;
	}
}
