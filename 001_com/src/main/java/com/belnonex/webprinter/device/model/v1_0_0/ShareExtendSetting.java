/*
 * Serializable holder of three Boolean switches, workWiexin, dingding and feishu, carried inside
 * ShareInfo as its extension settings; none has a default, so an unset switch reads as null, not
 * false.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

public class ShareExtendSetting implements Serializable {

    private static final long serialVersionUID = 5219885973232440317L;
    private Boolean workWiexin;
    private Boolean dingding;
    private Boolean feishu;

    public Boolean getWorkWiexin() {
        return workWiexin;
    }

    public void setWorkWiexin(Boolean workWiexin) {
        this.workWiexin = workWiexin;
    }

    public Boolean getDingding() {
        return dingding;
    }

    public void setDingding(Boolean dingding) {
        this.dingding = dingding;
    }

    public Boolean getFeishu() {
        return feishu;
    }

    public void setFeishu(Boolean feishu) {
        this.feishu = feishu;
    }

}
