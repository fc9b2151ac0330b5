/*
 * Serializable set of filters for searching client interfaces by model name, port type, IP address
 * and interface serial, plus a flag for whether ignored entries are included; it holds the values
 * without checking them.
 */
package com.belnonex.webprinter.opm.api.v1_0_0.model;

import java.io.Serializable;

public class ClientIntfSearchCondition implements Serializable {
	private static final long serialVersionUID = -1411055009268879465L;

	private String modelName;
	private String portType;
	private String ipAddress;
	private String intfSerial;
	/**
	 * Primitive boolean, so a fresh condition defaults to false and, unlike the string filters
	 * that default to null, can never be unset.
	 */
	private boolean includeIgnored;
	
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	} 
	
	public String getPortType() {
		return portType;
	} 
	public void setPortType(String portType) {
		this.portType = portType;
	} 
	
	public String getIpAddress() {
		return ipAddress;
	} 
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	} 
	
	public String getIntfSerial() {
		return intfSerial;
	} 
	public void setIntfSerial(String intfSerial) {
		this.intfSerial = intfSerial;
	} 
	public boolean isIncludeIgnored() {
		return includeIgnored;
	} 
	public void setIncludeIgnored(boolean includeIgnored) {
		this.includeIgnored = includeIgnored;
	} 
	
}
