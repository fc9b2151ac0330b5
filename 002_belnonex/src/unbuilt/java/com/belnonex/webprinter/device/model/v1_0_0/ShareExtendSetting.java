/*
 * Holds three per-platform sharing switches as boxed Booleans, so each can be true, false, or null
 * when not given. Callers must handle null before unboxing.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

public class ShareExtendSetting implements Serializable {
	private static final long serialVersionUID = 5219885973232440317L;
    /**
     * 是否支持共享到企业微信
     */
    private Boolean workWiexin;
    /**
     * 是否支持共享到钉钉
     */
    private Boolean dingding;
    /**
     * 是否支持共享到飞书
     */
    private Boolean feishu;

    /**
     * The accessor names follow the field spelling workWiexin exactly as written.
     */
    public Boolean getWorkWiexin() {
        return workWiexin;
    }

    public void setWorkWiexin(final Boolean workWiexin) {
        this.workWiexin = workWiexin;
    }

    public Boolean getDingding() {
        return dingding;
    }

    public void setDingding(final Boolean dingding) {
        this.dingding = dingding;
    }
    
    public Boolean getFeishu() {
		return feishu;
	}

	public void setFeishu(final Boolean feishu) {
		this.feishu = feishu;
	}

}
