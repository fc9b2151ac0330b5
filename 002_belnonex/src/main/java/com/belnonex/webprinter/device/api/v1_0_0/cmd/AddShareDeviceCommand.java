/*
 * Carries a request to add a shared device as a plain bean. The no-argument constructor passes the
 * ADD_SHARE_DEVICE name to the base command. Every other field is a String, filled through its
 * setter and read back through its getter. No setter checks its value, so null or empty input is
 * stored as given.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class AddShareDeviceCommand extends AbstractCommand
{
    
    private static final long serialVersionUID = 6612804804745902393L;
    
    /**
     * Command name the constructor hands to the superclass; code that needs the name can use this
     * constant instead of repeating the literal.
     */
    public final static String COMMAND = "ADD_SHARE_DEVICE";
    
    /**
     * controlSn and connectSn are separate fields with separate accessors, so a caller must set
     * each one; neither is derived from the other.
     */
    private String controlSn;
    private String connectSn;
    private String shareKey;
    private String deviceName;
    private String deviceType;
    private String connectOsName;
    private String connectOsUser;
    private String connectIp;

    
    public AddShareDeviceCommand()
    {
        super(COMMAND);
    }
    
    public String getControlSn()
    {
        return controlSn;
    }
    
    public void setControlSn(String controlSn)
    {
        this.controlSn = controlSn;
    }
    
    public String getShareKey()
    {
        return shareKey;
    }
    
    public void setShareKey(String shareKey)
    {
        this.shareKey = shareKey;
    }
    
    public String getDeviceName()
    {
        return deviceName;
    }
    
    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }
    
    public String getDeviceType()
    {
        return deviceType;
    }
    
    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

    
    public String getConnectSn()
    {
        return connectSn;
    }

    
    public void setConnectSn(String connectSn)
    {
        this.connectSn = connectSn;
    }

	/**
	 * The connecting-side fields are not set by the constructor, so they stay null until their
	 * setters run.
	 */
	public String getConnectOsName() {
		return connectOsName;
	}

	public void setConnectOsName(String connectOsName) {
		this.connectOsName = connectOsName;
	}

	public String getConnectOsUser() {
		return connectOsUser;
	}

	public void setConnectOsUser(String connectOsUser) {
		this.connectOsUser = connectOsUser;
	}

	public String getConnectIp() {
		return connectIp;
	}

	public void setConnectIp(String connectIp) {
		this.connectIp = connectIp;
	}
    
    
    
}
