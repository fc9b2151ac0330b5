/*
 * An empty Serializable type that declares only its serial version.
 */
package com.belnonex.webprinter.device.monitor.model.v1_0_0;

import java.io.Serializable;

public class MonitorConfig implements Serializable {

	private static final long serialVersionUID = 955195857788017963L;
}
