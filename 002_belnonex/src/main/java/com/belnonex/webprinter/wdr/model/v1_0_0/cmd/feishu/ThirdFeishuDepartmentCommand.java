/*
 * Command payload tagged THIRD_FEISHU_DEPARTMENT with tenantKey and sn strings, exposing the same
 * getters and setters as ThirdFeiLianDepartmentCommand; only the tag differs.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.feishu;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class ThirdFeishuDepartmentCommand extends AbstractCommand {

	private static final long	serialVersionUID	= -4652890733097887184L;
	public static final String	COMMAND				= "THIRD_FEISHU_DEPARTMENT";
	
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
	public ThirdFeishuDepartmentCommand() {
		super(COMMAND);
	}


}
