/*
 * Command payload carrying a tenantKey and a device sn, tagged REQUEST_DINGDING_DEPARTMENT by the
 * constructor; both fields start null and are set independently, with no check that either is
 * present.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.dingding;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RequestDingDingDepartmentCommand extends AbstractCommand {

	private static final long	serialVersionUID	= -4652890733097887184L;
	public static final String	COMMAND				= "REQUEST_DINGDING_DEPARTMENT";
	
	private String tenantKey ;
	private String sn ;
	
	public String getTenantKey() {
		return tenantKey;
	}
	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public RequestDingDingDepartmentCommand() {
		super(COMMAND);
	}


}
