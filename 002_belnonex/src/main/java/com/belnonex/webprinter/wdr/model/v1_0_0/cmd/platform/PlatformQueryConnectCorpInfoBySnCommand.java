/*
 * Command payload tagged PLATFORM_QUERY_CONNECT_CORP_INFO_SN holding a platformCode and a device
 * sn as two independent strings, both null until set.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.platform;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 根据设备sn获取企业的登录平台信息
 */
public class PlatformQueryConnectCorpInfoBySnCommand extends AbstractCommand {
    /**
     * Same number as in PlatformConnectCorpAndSnCommand; serialization compares serialVersionUID
     * per class, so the repeat has no effect on either.
     */
    private static final long serialVersionUID = 8083766525535782537L;
    public static final String COMMAND = "PLATFORM_QUERY_CONNECT_CORP_INFO_SN";
    private String platformCode ;
    private String sn;

    public PlatformQueryConnectCorpInfoBySnCommand() {
        super(COMMAND);
    }

    public String getSn() {
        return sn;
    }


    public void setSn(String sn) {
        this.sn = sn;
    }

	public String getPlatformCode() {
		return platformCode;
	}

	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}

}
