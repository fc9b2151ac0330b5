package com.belnonex.webprinter.auth.api.v1_0_0;

import java.io.Serializable;

/**
 * 平台用户接口
 *
 */
public interface IPlatformUser extends Serializable {

    /**
     * 平台编码
     */
    String getPlatformCode();

    /**
     * 获取用户OpenId
     *
     * @return 用户openId
     */
    String getOpenId();

    /**
     * 获取用户unionId
     *
     * @return 用户unionId
     */
    String getUnionId();

    /**
     * 获取租户id
     *
     * @return 租户id
     */
    String getTenantId();
}
