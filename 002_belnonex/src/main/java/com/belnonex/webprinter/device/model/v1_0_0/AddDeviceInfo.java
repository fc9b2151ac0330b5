/*
 * Holds the record of one device being added by a connecting user: the device's identity and
 * serial numbers, when it was added, and the sharer's user, machine name and address. Every field
 * is set and read through plain accessors with no checks, so any field may be null until it is
 * set. The class implements Serializable with a fixed version id, so stored or sent copies stay
 * readable while the fields keep their types.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;
import java.util.Date;

public class AddDeviceInfo implements Serializable {
	
	/**
	 * Fixed so the serialized form stays compatible as long as the fields keep their names and
	 * types.
	 */
	private static final long serialVersionUID = -8185340131603458371L;
	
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
	
	/**
	 * 设备连接序列号
	 */
	private String connectSn;
	/**
	 * Holds the caller's own mutable Date instance, so later changes to that object show through
	 * the getter.
	 */
	private Date addDeviceTime;
	private String connectUserId;
	/**
	 * 当前分享者操作系统用户名
	 */
	private String connectOsUser;
	/**
	 * 当前分享者计算机名
	 */
	private String connectOsName;
	/**
	 * 当前分享者IP地址
	 */
	private String connectIp;

	public String getId() {
		return id;
	}
	
	public String getConnectOsUser() {
		return connectOsUser;
	}

	public void setConnectOsUser(String connectOsUser) {
		this.connectOsUser = connectOsUser;
	}

	public String getConnectOsName() {
		return connectOsName;
	}

	public void setConnectOsName(String connectOsName) {
		this.connectOsName = connectOsName;
	}

	public String getConnectIp() {
		return connectIp;
	}

	public void setConnectIp(String connectIp) {
		this.connectIp = connectIp;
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

	public String getConnectSn() {
		return connectSn;
	}

	public void setConnectSn(String connectSn) {
		this.connectSn = connectSn;
	}

	public Date getAddDeviceTime() {
		return addDeviceTime;
	}

	public void setAddDeviceTime(Date addDeviceTime) {
		this.addDeviceTime = addDeviceTime;
	}

	public String getConnectUserId() {
		return connectUserId;
	}

	public void setConnectUserId(String connectUserId) {
		this.connectUserId = connectUserId;
	}
}
