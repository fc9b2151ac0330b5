/*
 * Serializable contract shared by every command: each one exposes its name through getCmd.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import java.io.Serializable;

public interface Command extends Serializable {
	public String getCmd();
}
