/*
 * Four usability verdicts for a device, as plain constants with no data.
 */
package com.belnonex.webprinter.device.model.v1_0_0.enums;

public enum DeviceUsableEnum {
	AGREE,
	VETO,
	AGREE_HAD_TICKET, //可用，但用完之后需要还，而且同一会话只能用一次
	ONE_VOTE_VETO
}
