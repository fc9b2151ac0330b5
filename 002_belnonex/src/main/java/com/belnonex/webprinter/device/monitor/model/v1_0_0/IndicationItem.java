package com.belnonex.webprinter.device.monitor.model.v1_0_0;

import java.io.Serializable;

public class IndicationItem implements Serializable {

	private static final long serialVersionUID = 469904367475249020L;
}
