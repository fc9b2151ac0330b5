/*
 * Command payload tagged QUERY_DEPARTMENT_LEADER whose only data is a PlatformUser; the
 * constructor applies the tag and the user is attached afterwards through setPlatformUser, staying
 * null otherwise.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.platform;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 查询部门的上级领导
 */
public class QueryDepartmentLeaderCommand extends AbstractCommand {

    private static final long serialVersionUID = 8803951578523685635L;
    
    public static final String COMMAND = "QUERY_DEPARTMENT_LEADER";
    
    /**
     * The whole request body: the class holds no separate department identifier.
     */
    private PlatformUser platformUser ;

    public QueryDepartmentLeaderCommand() {
        super(COMMAND);
    }


	public PlatformUser getPlatformUser() {
		return platformUser;
	}


	public void setPlatformUser(PlatformUser platformUser) {
		this.platformUser = platformUser;
	}

}
