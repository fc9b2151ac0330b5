/*
 * An empty Serializable type that declares only its serial version.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

public class DeviceIdentity implements Serializable {

	private static final long serialVersionUID = 510485845871039130L;
}
