/*
 * Mutable record of one device: names, serial numbers, a numeric status, a type, a nested scanner
 * record and a set of Boolean flags. Some flags start with fixed values: virtual, logical,
 * deletable, supportTicket, favored and hidden start false, and shareable starts true. Local,
 * sharing, defaultDevice and grantAll stay null until set. A static helper builds a display name
 * from an alias and a serial number, with a separator picked from the os.name system property, and
 * clone gives a shallow copy.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

/**
 * 设备基础信息类
 */
public class DeviceInfo implements Serializable, Cloneable {
    
    /**
     * The fixed UID keeps serialized instances readable after compatible field changes; altering
     * it makes Java serialization reject data written under the old value with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1558105178092414596L;
    
    /** 读取机器解析后的Token */
    private String liteToken;
    
    /** 设备名称，如果是本地打印机，则为打印机驱动生成的名称 */
    private String name;
    
    /** 设备别名 */
    private String alias;
    
    /** 是否是本地设备 */
    private Boolean local;
    
    /** 是否是虚拟设备 */
    private Boolean virtual = false;
    
    /** 是否是逻辑设备 */
    private Boolean logical = false;

    /** 设备类型 */
    private DeviceType type;

    /** 设备序列号 */
    private String controlSn;
    
    /** 绑定设备ID */
    private String connectSn;
    
    /** 设备状态 */
    private Integer status;

    /** 是否是共享设备 */
    private Boolean sharing;

    /** 是否是默认设备 */
    private Boolean defaultDevice;

    /** 是否可删除 */
    private Boolean deletable = false;

    /** 是否支持构建ticket */
    private Boolean supportTicket = false;
    
    /** 是否已经收藏 */
    private Boolean favored = false;

    /** 是否隐藏设备 */
    private Boolean hidden = false;
    
    /** 是否可分享*/
    private Boolean shareable = true;

    /** 设备来源 */
    private String deviceSource;


    /** 分享模式 */
    private Integer sharedMode;
    
    /** 是否授权所有人 */
    private Boolean grantAll;

    /** 扫描仪 */
    private DeviceInfo scanner;

    /** 获取读取机器解析后的Token */
    public String getLiteToken() {
        return liteToken;
    }

    /** 设置读取机器解析后的Token */
    public void setLiteToken(String liteToken) {
        this.liteToken = liteToken;
    }

    /** 获取虚拟设备标志 */
    public Boolean getVirtual() {
        // Starts as false, so an untouched instance reports false here, but setVirtual(null)
        // brings back null.
        return virtual;
    }

    /** 设置虚拟设备标志 */
    public void setVirtual(Boolean virtual) {
        this.virtual = virtual;
    }

    /** 获取逻辑设备标志 */
    public Boolean getLogical() {
        return logical;
    }

    /** 设置逻辑设备标志 */
    public void setLogical(Boolean logical) {
        this.logical = logical;
    }

    /** 获取设备是否可分享 */
    public Boolean getShareable() {
        return shareable;
    }

    /** 设置设备是否可分享 */
    public void setShareable(Boolean shareable) {
        this.shareable = shareable;
    }

    /** 获取设备名称，如果是本地打印机，则为打印机驱动生成的名称 */
    public String getName() {
        return name;
    }

    /** 设置设备名称，如果是本地打印机，则为打印机驱动生成的名称 */
    public void setName(String name) {
        this.name = name;
    }

    /** 获取设备别名 */
    public String getAlias() {
        return alias;
    }

    /** 设置设备别名 */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** 获取是否是本地设备 */
    public Boolean getLocal() {
        // No default: this returns null until setLocal is called, and unboxing that null into a
        // boolean throws NullPointerException.
        return local;
    }

    /** 设置是否是本地设备 */
    public void setLocal(Boolean local) {
        this.local = local;
    }

    /** 获取设备类型 */
    public DeviceType getType() {
        return type;
    }

    /** 设置设备类型 */
    public void setType(DeviceType type) {
        this.type = type;
    }
    
    /** 获取设备序列号 */
    public String getControlSn() {
        return controlSn;
    }

    public void setControlSn(String controlSn) {
        this.controlSn = controlSn;
    }

    /** 获取绑定设备ID */
    public String getConnectSn() {
        return connectSn;
    }

    public void setConnectSn(String connectSn) {
        this.connectSn = connectSn;
    }

    /** 获取设备状态*/
    public Integer getStatus() {
        return status;
    }

    /** 设置设备状态*/
    public void setStatus(Integer status) {
        // Status is a bare Integer with no range check here and stays null until set.
        this.status = status;
    }

    /** 获取是否是共享设备 */
    public Boolean getSharing() {
        return sharing;
    }
    
    /** 设置是否是共享设备 */
    public void setSharing(Boolean sharing) {
        this.sharing = sharing;
    }
    
    /** 获取是否是默认设备*/
    public Boolean getDefaultDevice() {
        return defaultDevice;
    }

    /** 设置是否是默认设备*/
    public void setDefaultDevice(Boolean defaultDevice) {
        this.defaultDevice = defaultDevice;
    }

    /** 获取设备是否可删除 */
    public Boolean getDeletable() {
        return deletable;
    }

    /** 设置设备是否可删除 */
    public void setDeletable(Boolean deletable) {
        this.deletable = deletable;
    }

    /**获取设备是否支持工单*/
    public Boolean getSupportTicket() {
        return supportTicket;
    }

    /**设置设备是否支持工单*/
    public void setSupportTicket(Boolean supportTicket) {
        this.supportTicket = supportTicket;
    }

    /**获取设备是否是grantAll {true|false}*/
    public Boolean getGrantAll() {
        return grantAll;
    }

    /**设置设备是否是grantAll {true|false}*/
    public void setGrantAll(Boolean grantAll) {
        this.grantAll = grantAll;
    }

    /**获取扫描仪设备 */
    public DeviceInfo getScanner() {
        // Returns the nested record itself, so changes made through it show up in this device and
        // in any clone of it.
        return scanner;
    }

    /**设置扫描仪设备 */
    public void setScanner(DeviceInfo scanner) {
        this.scanner = scanner;
    }

    public String getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(String deviceSource) {
        this.deviceSource = deviceSource;
    }

    public static String getUniquePrinterAlias(DeviceInfo device){
        // Passes controlSn as the serial number; a null device throws NullPointerException here.
        return getUniquePrinterAlias(device.getControlSn(),device.getAlias());
    }

    public static String getUniquePrinterAlias(String sn,String alias){
        // A null, empty or whitespace-only alias gives null. The sn is not checked, so a null sn
        // is appended as the text null. Example: alias Office and sn A1 give "Office 位于 A1" on
        // Windows and "Office_位于_A1" elsewhere.
        if(null == alias || "".equals(alias.trim())){

            return null;
        }
        // Windows 下用空格连接，其他系统用下划线
        String JOINT = " ";
        String os = System.getProperty("os.name");
        // A missing os.name counts as non-Windows. The test is a case-insensitive substring match,
        // so any OS name containing windows keeps the space.
        if (os == null || os.toLowerCase().indexOf("windows") == -1) {
            JOINT = "_";
        }

        return alias + JOINT + "位于" + JOINT + sn;
    }

    /** 获取分享模式*/
    public Integer getSharedMode() {
        return sharedMode;
    }

    /** 设置分享模式*/
    public void setSharedMode(Integer sharedMode) {
        this.sharedMode = sharedMode;
    }

    /** 获取设备收藏模式[true|false]*/
    public Boolean getFavored() {
        return favored;
    }

    /** 设置设备收藏模式[true|false]*/
    public void setFavored(Boolean favored) {
        this.favored = favored;
    }

    /**获取隐藏设备模式，默认为不隐藏[true|false]*/
    public Boolean getHidden() {
        return hidden;
    }

    /**设置隐藏设备模式[true|false]*/
    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references only, so the clone shares the same scanner and type
        // objects as the original. Because this class implements Cloneable, the declared
        // CloneNotSupportedException is not raised by this call.
        return super.clone();
    }

}
