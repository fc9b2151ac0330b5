/*
 * Stand-in for the platform host's directory of the login platforms' departments and users (the host
 * is not part of this product).
 */
package com.belnonex.webprinter.uniman.api.v1_0_0;

import com.belnonex.webprinter.platform.api.v1_0_0.PlatformDepartment;

import java.util.List;

public interface PlatformDepartmentAndUserService {

	interface UserDetail {

		String getEmail();
	}

	/**
	 * The departments of a login platform with the id.
	 */
	List<PlatformDepartment> queryDepartments(String platformCode, String deptId);

	UserDetail getDetail(String userId, String platformCode);
}
