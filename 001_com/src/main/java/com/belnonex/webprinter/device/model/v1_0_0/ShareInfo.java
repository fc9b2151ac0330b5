/*
 * Serializable description of one shared device: share code and key, device name, type and serial
 * number, completion time, ticket support and a nested ShareExtendSetting. Every field starts
 * null. Unlike in DeviceInfo, supportTicket has no false default, so callers must allow for null.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

public class ShareInfo implements Serializable {

    /**
     * Fixed serialization UID; changing it stops instances written earlier from deserializing.
     */
    private static final long serialVersionUID = -4475653493179426207L;
    /** 分享码 */
    private  String shareCode;
    /** 分享和收藏设备名称 */
    private  String deviceName;
    /** 设备类型 */
    private String deviceType;
    /** 绑定设备ID */
    private  String controlSn;
    /** 分享访问证书*/
    private  String sharekey;
    /** 分享完成时间*/
    private  String shareCompleteTime;
    /** 是否支持工单*/
    private Boolean supportTicket;
    /**  扩展信息*/
    private ShareExtendSetting shareExtendSetting;

    public String getShareCode() {
        return shareCode;
    }
    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public String getControlSn() {
        return controlSn;
    }
    public void setControlSn(String controlSn) {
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
        // Returns the nested settings object itself, so edits made through it change this
        // ShareInfo.
        return shareExtendSetting;
    }
    public void setShareExtendSetting(ShareExtendSetting shareExtendSetting) {
        this.shareExtendSetting = shareExtendSetting;
    }
    public String getShareCompleteTime() {
        // The completion time is kept as free text; no parsing or format check is done here.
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
