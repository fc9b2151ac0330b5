/*
 * Base for the commands: stores the command name given at construction, which has no setter, plus
 * the ult and cv fields every subclass inherits. ult carries a SensitiveField marking with the
 * ENCTYPT action.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.desensitive.DesensitiveAction;
import com.belnonex.webprinter.wdr.model.v1_0_0.desensitive.SensitiveField;

public abstract class AbstractCommand implements Command {

	private static final long serialVersionUID = -1878565572918847744L;

	private String cmd;

	@SensitiveField(DesensitiveAction.ENCTYPT)
	private String ult;

	private String cv;

	public AbstractCommand(String cmd) {
		this.cmd = cmd;
	}

	public String getCv() {
		return cv;
	}

	public void setCv(String cv) {
		this.cv = cv;
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	public String getUlt() {
		return ult;
	}

	public void setUlt(String ult) {
		this.ult = ult;
	}
}
