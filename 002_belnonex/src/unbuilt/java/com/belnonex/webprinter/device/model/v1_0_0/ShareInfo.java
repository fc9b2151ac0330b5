/*
 * Carries the details of one share: its code and key, the shared device's name, type and serial
 * number, when sharing completed, ticket support and a nested ShareExtendSetting. All fields are
 * null until set and pass through the accessors without checks.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    private static final long serialVersionUID = -4475653493179426207L;

    private String shareCode;

    private String deviceName;

    private String deviceType;
    
    private String controlSn;

    private String sharekey;
    
    /**
     * Kept as text rather than as a date. No format is enforced here, so parsing is left to
     * whoever reads it.
     */
    private String shareCompleteTime;
    
    /**
     * Boxed, so it can be null here, unlike the primitive field of the same name in DeviceSharing.
     */
    private Boolean supportTicket;
    
    /**
     * Stored by reference, and the nested object's own fields may still be null.
     */
    private ShareExtendSetting shareExtendSetting;
    
    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(final String shareCode) {
        this.shareCode = shareCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    public String getControlSn() {
        return controlSn;
    }

    public void setControlSn(final String controlSn) {
        this.controlSn = controlSn;
    }

    public String getSharekey() {
        return sharekey;
    }

    public void setSharekey(String sharekey) {
        this.sharekey = sharekey;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public ShareExtendSetting getShareExtendSetting() {
        return shareExtendSetting;
    }

    public void setShareExtendSetting(ShareExtendSetting shareExtendSetting) {
        this.shareExtendSetting = shareExtendSetting;
    }

    public String getShareCompleteTime() {
		return shareCompleteTime;
	}

	public void setShareCompleteTime(String shareCompleteTime) {
		this.shareCompleteTime = shareCompleteTime;
	}

	public Boolean getSupportTicket() {
		return supportTicket;
	}

	public void setSupportTicket(Boolean supportTicket) {
		this.supportTicket = supportTicket;
	}

}
