/*
 * Holds a device's description: its type, names, serial numbers, status, sharing state and several
 * boolean flags, plus an optional nested scanner. Most fields are boxed, so the ones with no
 * initial value (local, status, sharing, defaultDevice, sharedMode, grantAll) stay null until set
 * and throw NullPointerException if unboxed. The static getUniquePrinterAlias builds a display
 * name from an alias and a serial number, and clone gives a shallow copy.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

public class DeviceInfo implements Serializable, Cloneable{
    private static final long serialVersionUID = -1558105178092414596L;
    private DeviceType type;
    private String name;
    private String alias;
    private Boolean local;//是否是本机
    
    private String controlSn;
    private String connectSn;
    /**
     * Kept as a raw Integer with no meaning defined here; it is null until set.
     */
    private Integer status;
    private Boolean sharing;
    private Boolean favored = false;//是否标记常用设备
    
    private Boolean virtual = false;//是否是虚拟打印机
    private Boolean logical = false;//是否是物理设备虚拟出来的逻辑设备

    private Boolean defaultDevice;
    /**
     * The only flag that starts true; every other initialised flag starts false.
     */
    private Boolean shareable = true;


    
    private Boolean deletable = false; //设备是否支持删除所有权
    private Boolean supportTicket = false; //是否支持打印服务商功能
    private Boolean hidden = false;//是否是隐藏设备
    private String deviceSource;
    private Integer sharedMode;
    private Boolean grantAll;
    /**
     * A nested DeviceInfo. Clone copies only this reference, so the clone and the original share
     * the same scanner object.
     */
    private DeviceInfo scanner;
    private String liteToken; //lite远程投屏设备专用
    public String getLiteToken() {
        return liteToken;
    }
    public void setLiteToken(String liteToken) {
        this.liteToken = liteToken;
    }
    public Boolean getVirtual() {
		return virtual;
	}
	public void setVirtual(Boolean virtual) {
		this.virtual = virtual;
	}
	public Boolean getLogical() {
		return logical;
	}
	public void setLogical(Boolean logical) {
		this.logical = logical;
	}
	public Boolean getShareable() {
		return shareable;
	}
	public void setShareable(Boolean shareable) {
		this.shareable = shareable;
	}
	public String getName() {
		return name;
	}
	public void setName(final String name) {
		this.name = name;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(final String alias) {
		this.alias = alias;
	}
	public Boolean getLocal() {
		return local;
	}
	public void setLocal(final Boolean local) {
		this.local = local;
	}
    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public String getControlSn() {
        return controlSn;
    }

    public void setControlSn(String controlSn) {
        this.controlSn = controlSn;
    }

    public String getConnectSn() {
        return connectSn;
    }

    public void setConnectSn(String connectSn) {
        this.connectSn = connectSn;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getSharing() {
        return sharing;
    }

    public void setSharing(Boolean sharing) {
        this.sharing = sharing;
    }

    public Boolean getDefaultDevice() {
        return defaultDevice;
    }

    public void setDefaultDevice(Boolean defaultDevice) {
        this.defaultDevice = defaultDevice;
    }

    public Boolean getDeletable() {
        return deletable;
    }

    public void setDeletable(Boolean deletable) {
        this.deletable = deletable;
    }

    public Boolean getSupportTicket() {
        return supportTicket;
    }

    public void setSupportTicket(Boolean supportTicket) {
        this.supportTicket = supportTicket;
    }

    public Boolean getGrantAll() {
        return grantAll;
    }

    public void setGrantAll(Boolean grantAll) {
        this.grantAll = grantAll;
    }

    public DeviceInfo getScanner() {
        return scanner;
    }

    public void setScanner(DeviceInfo scanner) {
        this.scanner = scanner;
    }

    public String getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(String deviceSource) {
        this.deviceSource = deviceSource;
    }

    /**
     * Reads controlSn and alias from the device and delegates to the two-argument form; a null
     * device throws NullPointerException.
     */
    public static String getUniquePrinterAlias(DeviceInfo device) {
        return getUniquePrinterAlias(device.getControlSn(), device.getAlias());
    }

    /**
     * Returns null for a null or blank alias; the check trims, but the result uses the alias
     * untrimmed. The joiner is a space when the os.name property contains "windows" in any case,
     * and an underscore otherwise or when the property is missing. For alias "HP" and sn "A1" this
     * gives "HP 位于 A1" on Windows and "HP_位于_A1" elsewhere; a null sn appends the text "null".
     */
    public static String getUniquePrinterAlias(String sn, String alias) {
        if (alias == null || "".equals(alias.trim())) return null;
        String JOINT = " ";
        String os = System.getProperty("os.name");
        if (os == null || os.toLowerCase().indexOf("windows") == -1) {
            JOINT = "_";
        }
        return new StringBuilder(alias).append(JOINT).append("位于").append(JOINT).append(sn).toString();
    }

    public Integer getSharedMode() {
        return sharedMode;
    }

    public void setSharedMode(Integer sharedMode) {
        this.sharedMode = sharedMode;
    }
    
    public Boolean getFavored() {
        return favored;
    }
    public void setFavored(Boolean favored) {
        this.favored = favored;
    }
    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Object.clone copies every field shallowly. Because the class implements Cloneable, the
     * declared CloneNotSupportedException is not raised for it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
