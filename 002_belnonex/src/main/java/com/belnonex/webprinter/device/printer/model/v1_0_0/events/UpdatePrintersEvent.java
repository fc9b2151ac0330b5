/*
 * Event object whose name defaults to UpdatePrinters; subclasses may overwrite the protected
 * field.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0.events;

/**
 * 更新打印机事件
 */
public class UpdatePrintersEvent {
	protected String name = "UpdatePrinters";
	
	public String getName() {
		return name;
	}

}
