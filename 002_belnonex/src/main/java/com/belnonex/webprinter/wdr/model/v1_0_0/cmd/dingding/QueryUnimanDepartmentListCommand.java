/*
 * Command payload holding a single platformCode string; its no-argument constructor passes the
 * QRY_UNIMAN_DEPARTMENT_LIST tag to AbstractCommand, and the code is filled in afterwards through
 * the setter.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.dingding;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 根据平台编码获取部门列表
 */
public class QueryUnimanDepartmentListCommand extends AbstractCommand {

	private static final long	serialVersionUID	= -7131894950899138421L;
	public static final String	COMMAND				= "QRY_UNIMAN_DEPARTMENT_LIST";

	/**
	 * Stays null until setPlatformCode is called, and nothing here checks its value.
	 */
	private String platformCode ;

	public String getPlatformCode() {
		return platformCode;
	}

	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}

	public QueryUnimanDepartmentListCommand() {
		super(COMMAND);
	}
}
