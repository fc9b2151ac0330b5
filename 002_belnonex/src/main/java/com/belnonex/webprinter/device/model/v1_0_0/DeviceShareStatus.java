/*
 * Carries a single online flag for a shared device, which is false until set.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

public class DeviceShareStatus {
    /**
     * 是否在线
     */
    private boolean online;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(final boolean online) {
        this.online = online;
    }
}
