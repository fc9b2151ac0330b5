/*
 * Command with the same shape as CollectClientDeviceIndicationCommand that carries a list of
 * DeviceMonitor results under its own COMMAND name. The constructor fixes that name, and the list
 * is stored by reference and stays null until set.
 */
package com.belnonex.webprinter.device.monitor.model.v1_0_0.cmd;

import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceMonitor;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;

/**
 * 监控结果命令
 *
 */
public class PushClientDeviceIndicationResultCommand extends AbstractCommand {

	private static final long serialVersionUID = -1443245324094939208L;
	public static final String COMMAND = "PUSH_CLIENT_DEVICE_INDICATION_RESULT";

	private List<DeviceMonitor> deviceMonitors;

	public PushClientDeviceIndicationResultCommand() {
		super(COMMAND);
	}

	public List<DeviceMonitor> getDeviceMonitors() {
		return deviceMonitors;
	}

	public void setDeviceMonitors(List<DeviceMonitor> deviceMonitors) {
		this.deviceMonitors = deviceMonitors;
	}
}
