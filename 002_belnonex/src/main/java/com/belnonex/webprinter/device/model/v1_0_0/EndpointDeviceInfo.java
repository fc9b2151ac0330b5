/*
 * Groups three lists of DeviceInfo for one endpoint: shared devices, added devices and device
 * aliases. Each list is null until set. The setters keep the caller's list reference, so changes
 * made to a getter's result alter the stored list.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;
import java.util.List;

public class EndpointDeviceInfo implements Serializable {
    private static final long serialVersionUID = -2999894148760960409L;

    private List<DeviceInfo> shareDeviceList;

    private List<DeviceInfo> addDeviceList;

    private List<DeviceInfo> deviceAlias;
    
    public List<DeviceInfo> getShareDeviceList() {
        return shareDeviceList;
    }

    public void setShareDeviceList(List<DeviceInfo> shareDeviceList) {
        this.shareDeviceList = shareDeviceList;
    }

    public List<DeviceInfo> getAddDeviceList() {
        return addDeviceList;
    }

    public void setAddDeviceList(List<DeviceInfo> addDeviceList) {
        this.addDeviceList = addDeviceList;
    }

    public List<DeviceInfo> getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(List<DeviceInfo> deviceAlias) {
        this.deviceAlias = deviceAlias;
    }
    
    
}
