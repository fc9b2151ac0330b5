/*
 * Serializable command that carries a list of platform users and two optional flags. The
 * no-argument constructor fixes the name by passing COMMAND to AbstractCommand, and all three
 * fields stay null until their setters run.
 */
package com.belnonex.webprinter.device.model.v1_0_0.remote;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;

public class RemoteQueryManagableDevicesCommand extends AbstractCommand  {

	private static final long serialVersionUID = 2486231764278455211L;
	
	public static final String COMMAND="REMOTE_QRY_MANAGABLE_DEVICES";
	
	/**
	 * Despite the singular name, this holds a list; the setter keeps the caller's list by
	 * reference.
	 */
	private List<PlatformUser> platformUser;
	/**
	 * A boxed Boolean that is null until set, so unboxing it into a boolean without a null check
	 * throws NullPointerException.
	 */
	private Boolean discoverUnimanDevices;
	private Boolean useCache;

	
	public Boolean getUseCache() {
		return useCache;
	}

	public void setUseCache(Boolean useCache) {
		this.useCache = useCache;
	}

	public Boolean getDiscoverUnimanDevices() {
		return discoverUnimanDevices;
	}

	public void setDiscoverUnimanDevices(Boolean discoverUnimanDevices) {
		this.discoverUnimanDevices = discoverUnimanDevices;
	}


	public List<PlatformUser> getPlatformUser() {
		return platformUser;
	}


	public void setPlatformUser(List<PlatformUser> platformUser) {
		this.platformUser = platformUser;
	}


	public RemoteQueryManagableDevicesCommand() {
		super(COMMAND);
	}
	
	
}
