/*
 * Command payload tagged PLATFORM_UNBIND_CORP_INFO carrying a device sn and a PlatformUser; unlike
 * PlatformConnectCorpAndSnCommand, the user is exposed as getUser and setUser rather than
 * getPlatformUser.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.platform;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 解除设备与企业的绑定
 */
public class PlatformUnbindCorpInfoCommand extends AbstractCommand {
    private static final long serialVersionUID = 8083766525535782537L;
    public static final String COMMAND = "PLATFORM_UNBIND_CORP_INFO";
    private String sn;
    /**
     * Stored by reference exactly as passed to setUser, and null until then.
     */
    private PlatformUser user ;
    
    public PlatformUnbindCorpInfoCommand() {
        super(COMMAND);
    }

    public String getSn() {
        return sn;
    }


    public void setSn(String sn) {
        this.sn = sn;
    }

    public PlatformUser getUser() {
		return user;
	}

	public void setUser(PlatformUser user) {
		this.user = user;
	}

}
