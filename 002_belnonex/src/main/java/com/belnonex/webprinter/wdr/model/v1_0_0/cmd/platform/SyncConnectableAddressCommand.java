/*
 * Command payload tagged SYNC_CONNECTABLE_ADDRESS carrying two lists, one of plain address strings
 * and one of segment entries given as maps from string keys to arbitrary values.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.platform;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;
import java.util.Map;

/**
 * 同步设备能连接的地址段
 */
public class SyncConnectableAddressCommand extends AbstractCommand {

    private static final long serialVersionUID = -8162993359681236105L;

    public static final String COMMAND = "SYNC_CONNECTABLE_ADDRESS";

    private List<String> ips;

    /**
     * This class imposes no keys or value types on the entry maps.
     */
    private List<Map<String, Object>> ipSegments;

    public SyncConnectableAddressCommand() {
        super(COMMAND);
    }

    public List<String> getIps() {
        return ips;
    }

    /**
     * Both setters keep the caller's list itself, so later changes to that list show through the
     * getters.
     */
    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public List<Map<String, Object>> getIpSegments() {
        return ipSegments;
    }

    public void setIpSegments(List<Map<String, Object>> ipSegments) {
        this.ipSegments = ipSegments;
    }

}
