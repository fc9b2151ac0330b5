/*
 * Command that carries a list of device identities together with one platform user; the
 * constructor passes COMMAND to the base class.
 */
package com.belnonex.webprinter.device.model.v1_0_0.remote;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceIdentity;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;

public class RemoteShareDeviceCommand extends AbstractCommand{
	public final static String COMMAND="REMOTE_SHARE_DEVICE";
	/**
	 * The setter stores the caller's list by reference, so later changes the caller makes to that
	 * list remain visible here.
	 */
	private List<DeviceIdentity> devices;
	private PlatformUser user;
	private static final long serialVersionUID = -8362980464350861139L;
	
	
	public List<DeviceIdentity> getDevices() {
		return devices;
	}

	public void setDevices(List<DeviceIdentity> devices) {
		this.devices = devices;
	}

	public RemoteShareDeviceCommand(){
		super(COMMAND);
	}

	public PlatformUser getUser() {
		return user;
	}

	public void setUser(PlatformUser user) {
		this.user = user;
	}
}
