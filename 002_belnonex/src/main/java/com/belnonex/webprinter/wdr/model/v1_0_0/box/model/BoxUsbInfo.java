/*
 * Serializable record describing one USB printer device as reported to the caller: descriptive
 * strings and ids, a connection flag and a port number. It holds no logic; every field is read and
 * written through a plain getter and setter pair, so any checking of values falls to the code that
 * fills or reads it.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box.model;

import java.io.Serializable;

public class BoxUsbInfo implements Serializable {

	/**
	 * Fixed serial version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 265660960215492068L;

	/**
	 * 打印机厂商
	 */
	private String manufacturer;
	/**
	 * 打印机型号
	 */
	private String product;
	/**
	 * 序列号
	 */
	private String serialNumber;
	/**
	 * 设备连接状态
	 */
	private boolean connected;
	/**
	 * 设备接口
	 */
	private int portNo;
	/**
	 * 设备名
	 */
	private String driverName;
	/**
	 * 扫描仪功能
	 */
	private String sane;
	/**
	 * 无线打印
	 */
	private Boolean airprint;
	
	/**
	 * 厂商id
	 */
	private String vendor;
	
	/**
	 * 产品id
	 */
	private String prodID;
	

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getProdID() {
		return prodID;
	}

	public void setProdID(String prodID) {
		this.prodID = prodID;
	}

	/**
	 * airprint uses the Boolean wrapper, so it stays null until set, unlike connected, which
	 * defaults to false; unboxing a null result into a boolean throws NullPointerException.
	 */
	public Boolean getAirprint() {
		return airprint;
	}

	public void setAirprint(Boolean airprint) {
		this.airprint = airprint;
	}

	public String getSane() {
		return sane;
	}

	public void setSane(String sane) {
		this.sane = sane;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * portNo defaults to 0 when never set, so 0 cannot be told apart from an unset port.
	 */
	public int getPortNo() {
		return portNo;
	}

	public void setPortNo(int portNo) {
		this.portNo = portNo;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

}
