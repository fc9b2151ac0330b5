/*
 * Describes one shared device: its identity, its share code, when sharing completed, its raw
 * extension settings and whether tickets are supported. Values pass through plain accessors with
 * no validation. The String and Date fields are null until set, and supportTicket reads false.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;
import java.sql.Date;

public class DeviceSharing implements Serializable {
    private static final long serialVersionUID = -7419229386152139759L;
    /**
     * 主键
     */
    private String id;
    /**
     * 自定义名称，不是唯一名称
     */
    private String deviceName;
    /**
     * 设备类型
     */
    private String deviceType;
    /**
     * 设备控制序列号
     */
    private String controlSn;
    
    private String shareCode;
    
    /**
     * This is java.sql.Date, not the java.util.Date used in AddDeviceInfo. ShareInfo holds its
     * shareCompleteTime as a String, so moving the value between these classes needs an explicit
     * conversion.
     */
    private Date shareCompleteTime;

    /**
     * json 字符串，扩展属性
     */
    private String extendSetting;
    
    /**
     * A primitive, so it can never be null, unlike the Boolean of the same name in ShareInfo and
     * DeviceInfo; the explicit false matches the language default.
     */
    private boolean supportTicket=false;
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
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
    
    public String getControlSn() {
        return controlSn;
    }
    
    public void setControlSn(String controlSn) {
        this.controlSn = controlSn;
    }
    
    public String getShareCode() {
        return shareCode;
    }
    
    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
    
    public Date getShareCompleteTime() {
        return shareCompleteTime;
    }
    
    public void setShareCompleteTime(Date shareCompleteTime) {
        this.shareCompleteTime = shareCompleteTime;
    }

    public String getExtendSetting() {
        return extendSetting;
    }

    public void setExtendSetting(String extendSetting) {
        this.extendSetting = extendSetting;
    }

	public boolean isSupportTicket() {
		return supportTicket;
	}

	public void setSupportTicket(boolean supportTicket) {
		this.supportTicket = supportTicket;
	}
}
