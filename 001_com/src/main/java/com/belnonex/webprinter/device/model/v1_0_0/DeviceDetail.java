/*
 * Serializable bundle pairing a device's DeviceInfo and DeviceShareStatus with a capability object
 * of a caller-chosen type T; every part is null until set.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

public class DeviceDetail<T> implements Serializable {
    private static final long serialVersionUID = -2833262790200427310L;

    private DeviceInfo baseInfo;
    
    // 设备共享状态
    private DeviceShareStatus shareStatus;
    
    /**
     * Java serialization of a DeviceDetail throws NotSerializableException if the stored
     * capability is not Serializable.
     */
    private T capability;


    public DeviceInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(DeviceInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public DeviceShareStatus getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(DeviceShareStatus shareStatus) {
        this.shareStatus = shareStatus;
    }

    public T getCapability() {
        return capability;
    }

    public void setCapability(T capability) {
        this.capability = capability;
    }

}
