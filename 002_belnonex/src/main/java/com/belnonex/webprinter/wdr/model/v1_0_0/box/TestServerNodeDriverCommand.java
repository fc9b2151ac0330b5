/*
 * Command body named TEST_SERV_NODE_DRIVER that carries one driver string, null until setDriver is
 * called; the no-argument constructor fixes the command name.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class TestServerNodeDriverCommand extends AbstractCommand {


	private static final long serialVersionUID = 1698124399496950194L;

	public static final String COMMAND = "TEST_SERV_NODE_DRIVER";

	private String driver;

	public TestServerNodeDriverCommand() {
		super(COMMAND);
	}


	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}


}
