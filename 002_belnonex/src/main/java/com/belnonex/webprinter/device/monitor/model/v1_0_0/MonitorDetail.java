/*
 * Holds a level for each of four aspects of a device (paper, cartridge, driver, client
 * connection), an alarm text and an overall level. decideDeviceStatus must run after all four
 * aspect levels are set; it writes the most severe of them into deviceStatus, which otherwise
 * keeps whatever setDeviceStatus last stored.
 */
package com.belnonex.webprinter.device.monitor.model.v1_0_0;

import com.belnonex.webprinter.device.monitor.model.v1_0_0.enums.IndicationLevelEnum;

import java.io.Serializable;

public class MonitorDetail implements Serializable {

	private static final long serialVersionUID = -3570471432375330297L;
	private IndicationLevelEnum paper; // 纸张
	private IndicationLevelEnum cartridge; // 墨粉或碳盒
	private IndicationLevelEnum driverStatus; // 驱动状态
	private IndicationLevelEnum clientStatus; // 客户端串口、网络连接状态
	private String alarmMessage;// 详细告警信息
	private IndicationLevelEnum deviceStatus;// 最严重的状态

	public IndicationLevelEnum getPaper() {
		return paper;
	}

	public void setPaper(IndicationLevelEnum paper) {
		this.paper = paper;
	}

	public IndicationLevelEnum getCartridge() {
		return cartridge;
	}

	public void setCartridge(IndicationLevelEnum cartridge) {
		this.cartridge = cartridge;
	}

	public IndicationLevelEnum getClientStatus() {
		return clientStatus;
	}

	public void setClientStatus(IndicationLevelEnum clientStatus) {
		this.clientStatus = clientStatus;
	}

	public IndicationLevelEnum getDriverStatus() {
		return driverStatus;
	}

	public void setDriverStatus(IndicationLevelEnum driverStatus) {
		this.driverStatus = driverStatus;
	}

	public String getAlarmMessage() {
		return alarmMessage;
	}

	public void setAlarmMessage(String alarmMessage) {
		this.alarmMessage = alarmMessage;
	}

	/**
	 * Starts from paper, then checks clientStatus, driverStatus and cartridge, and keeps the
	 * highest getLevel; the strict less-than means that on a tie the aspect checked earlier wins.
	 * Example: paper 1, clientStatus 3, driverStatus 3, cartridge 2 yields clientStatus. If any of
	 * the four is null, this throws NullPointerException.
	 */
	public void decideDeviceStatus() {
		IndicationLevelEnum result = paper;
		if (result.getLevel() < clientStatus.getLevel()) {
			result = clientStatus;
		}
		if (result.getLevel() < driverStatus.getLevel()) {
			result = driverStatus;
		}
		if (result.getLevel() < cartridge.getLevel()) {
			result = cartridge;
		}
		this.setDeviceStatus(result);
	}

	public IndicationLevelEnum getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(IndicationLevelEnum deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
}
