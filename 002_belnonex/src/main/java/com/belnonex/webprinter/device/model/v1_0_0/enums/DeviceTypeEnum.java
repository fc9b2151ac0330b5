/*
 * Enumerates three device kinds, each paired with a lowercase code string that getCode returns.
 */
package com.belnonex.webprinter.device.model.v1_0_0.enums;

public enum DeviceTypeEnum {

	Printer("printer"),
	Scanner("scanner"),
	Camera("camera");
	
    private String code;
     
    private DeviceTypeEnum(String code){
        this.code=code;
    }

    public String getCode() {
        return code;
    }
}
