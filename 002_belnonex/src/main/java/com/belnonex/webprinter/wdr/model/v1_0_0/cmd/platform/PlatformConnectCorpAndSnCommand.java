/*
 * Command payload tagged PLATFORM_CONNECT_CORP_SN pairing a PlatformUser with a device sn; the
 * constructor sets only the tag, so both values must be supplied through their setters before the
 * command carries anything.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.platform;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 设备连接设备，绑定到企业
 */
public class PlatformConnectCorpAndSnCommand extends AbstractCommand {
    private static final long serialVersionUID = 8083766525535782537L;
    public static final String COMMAND = "PLATFORM_CONNECT_CORP_SN";
    /**
     * Held by reference as passed to setPlatformUser; the setter makes no copy.
     */
    private PlatformUser platformUser;
    private String sn;

    public PlatformConnectCorpAndSnCommand() {
        super(COMMAND);
    }

    public String getSn() {
        return sn;
    }


    public void setSn(String sn) {
        this.sn = sn;
    }

	public PlatformUser getPlatformUser() {
		return platformUser;
	}

	public void setPlatformUser(PlatformUser platformUser) {
		this.platformUser = platformUser;
	}


}
