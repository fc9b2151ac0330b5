/*
 * Abstract base for one monitored reading; each subclass reports a type tag and maps its own value
 * to an IndicationLevelEnum.
 */
package com.belnonex.webprinter.device.monitor.model.v1_0_0;

import com.belnonex.webprinter.device.monitor.model.v1_0_0.enums.IndicationLevelEnum;

import java.io.Serializable;

public abstract class Indication implements Serializable {

	private static final long serialVersionUID = 8187969877965941293L;

	public abstract String getType();// StatusIndication.TYPE
										// PercentageIndication.TYPE

	public abstract IndicationLevelEnum getMonitorStatus();
}
