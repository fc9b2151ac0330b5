/*
 * Splits device names of the form boxid_port into a decoded box id and a numeric port, and can
 * rebuild that boxid_port string.
 */
package com.belnonex.webprinter.utils;

public class BoxIdAndPort {
	private String boxId;
	private int port;
	
	public String getBoxId() {
		return boxId;
	}
	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * 解码BoxId
	 * 设备id的数据格式为 boxid_port 的格式
	 */
	public static String decodeDeviceName(String deviceName) {
		
		BoxIdAndPort bidp = parse(deviceName);
		String theboxId = bidp.getBoxId();
		theboxId = SnCodec.decode(theboxId);
		return theboxId + "_" + bidp.getPort();
	}
	
	public static BoxIdAndPort parse(String deviceName) {
		//1. 最后一个下划线的位置
		int index = deviceName.lastIndexOf("_");
		if(index == -1) {
			return null;
		}
		//2. 结果拼出boxId和port
		String boxId = deviceName.substring(0,index);
		String sPort = deviceName.substring(index + 1);
		//3. 对boxid进行解码
		boxId = SnCodec.decode(boxId);
		//4. 解析port
		int port = Integer.parseInt(sPort);
		//5. 构建 BoxIdAndPort对象
		BoxIdAndPort bip = new BoxIdAndPort();
		bip.setBoxId(boxId);
		bip.setPort(port);
		return bip;
	}
}
