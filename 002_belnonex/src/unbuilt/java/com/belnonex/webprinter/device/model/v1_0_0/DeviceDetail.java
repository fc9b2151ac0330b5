/*
 * Bundles a device's base information, its share status and a capability object whose type T is
 * chosen by the caller. The three parts are independent and may each be null. They are stored and
 * returned by reference, without copies.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

/**
 * 设备详情信息
 */
public class DeviceDetail<T> implements Serializable {
    private static final long serialVersionUID = -2833262790200427310L;

    private DeviceInfo baseInfo;
    
    private DeviceShareStatus shareStatus;
    
    private T capability;

    public DeviceInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(final DeviceInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public DeviceShareStatus getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(final DeviceShareStatus shareStatus) {
        this.shareStatus = shareStatus;
    }

    public T getCapability() {
        return capability;
    }

    public void setCapability(final T capability) {
        this.capability = capability;
    }
}
