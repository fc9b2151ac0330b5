/*
 * Reports whether a device can be used, whether it is a business device and whether it is online,
 * plus an optional ticket string. The flags are independent fields with no logic tying them
 * together, so callers must set each one. Unset flags read false and the ticket reads null.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

public class DeviceUsable implements Serializable {
    private static final long serialVersionUID = -6200248362679718382L;

    private boolean usable;

    private boolean businessDevice;

    private String ticket;

    private boolean deviceOnline;
    
    public boolean isUsable() {
        return usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public boolean isBusinessDevice() {
        return businessDevice;
    }

    public void setBusinessDevice(boolean businessDevice) {
        this.businessDevice = businessDevice;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public boolean isDeviceOnline() {
        return deviceOnline;
    }

    public void setDeviceOnline(boolean deviceOnline) {
        this.deviceOnline = deviceOnline;
    }
}
