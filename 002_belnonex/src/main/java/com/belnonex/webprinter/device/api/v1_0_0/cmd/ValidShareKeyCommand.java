/*
 * Carries a share key check request under VALID_SHARE_KEY, which the constructor passes to the
 * base command. It has the same serial number, key, device and connecting-side fields as the
 * add-share command, plus a share code. All nine fields are Strings that start null and are stored
 * without checks.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class ValidShareKeyCommand extends AbstractCommand
{


	private static final long serialVersionUID = 1121880831356362031L;
	public final static String COMMAND = "VALID_SHARE_KEY";
    
    private String connectSn;
    private String controlSn;
    private String shareKey;
    private String deviceName;
    private String deviceType;
    private String shareCode;
    private String connectOsName;
    private String connectOsUser;
    private String connectIp;

    
    public ValidShareKeyCommand()
    {
        super(COMMAND);
    }

	public String getConnectSn() {
		return connectSn;
	}

	public void setConnectSn(String connectSn) {
		this.connectSn = connectSn;
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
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

	/**
	 * Static, so it returns the class constant without needing an instance; the value is the
	 * serialVersionUID field declared above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Static accessor for COMMAND, the same string the constructor passes to the superclass,
	 * usable before any instance exists.
	 */
	public static String getCommand() {
		return COMMAND;
	}

	public String getControlSn() {
		return controlSn;
	}

	public void setControlSn(String controlSn) {
		this.controlSn = controlSn;
	}
	/**
	 * The share code is the one field this command has beyond those AddShareDeviceCommand also
	 * declares.
	 */
	public String getShareCode() {
		return shareCode;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}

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
