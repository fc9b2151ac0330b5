/*
 * Supplies a PrnMgr instance through its single factory method.
 */
package com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns;

public interface PrnMgrFactory {
	PrnMgr getPrnMgr();
}
