/*
 * Holds the printer device type code, read once from DeviceTypeEnum.Printer when the class loads.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0.constants;

import com.belnonex.webprinter.device.model.v1_0_0.enums.DeviceTypeEnum;

public class PrinterConstants {
	/** 打印机设备类型代码 */
	public static final String DEVICE_TYPE_PRINTER = DeviceTypeEnum.Printer.getCode();
}
