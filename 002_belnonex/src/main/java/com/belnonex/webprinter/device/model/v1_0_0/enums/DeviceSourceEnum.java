package com.belnonex.webprinter.device.model.v1_0_0.enums;

/**
 * Java serialization stores enum constants by name, so renaming one breaks stored values.
 */
public enum DeviceSourceEnum {
	SHARED_CODE, //通过共享码的方式共享
	GRANT, 	//共享中心服务器授权
    BIND,//账户绑定
}
