/*
 * Carries no fields of its own, only the fixed command name given to the superclass and the
 * inherited fields.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cac;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class CacQueryLocalPrinterCommand extends AbstractCommand {
	private static final long serialVersionUID = -5262857029350878184L;
	public static final String COMMAND = "CAC_QUERY_LOCAL_PRINTER";

	public CacQueryLocalPrinterCommand() {
		super(COMMAND);
	}
}
