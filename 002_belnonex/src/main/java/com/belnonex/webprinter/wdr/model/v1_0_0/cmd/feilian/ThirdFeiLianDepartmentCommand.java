/*
 * Command payload with the same tenantKey and sn fields as RequestDingDingDepartmentCommand but
 * tagged THIRD_FEILIAN_DEPARTMENT; both strings are set separately and start null.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.feilian;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class ThirdFeiLianDepartmentCommand extends AbstractCommand {

	private static final long	serialVersionUID	= -4652890733097887184L;
	public static final String	COMMAND				= "THIRD_FEILIAN_DEPARTMENT";
	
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
	public ThirdFeiLianDepartmentCommand() {
		super(COMMAND);
	}


}
