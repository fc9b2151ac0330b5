package com.belnonex.webprinter.auth.api.v1_0_0;

import java.io.Serializable;

/**
 * 用户信息类
 * 
 */
public interface IPlatformUser extends Serializable {

    /**
     * @return 用户所属平台编码
     */
    String getPlatformCode();

    /**
     * @return 用户openId
     */
    String getOpenId();

    /**
     * @return 用户UnionId
     */
    String getUnionId();

    /**
     * @return 用户所属的租户ID
     */
    String getTenantId();

    /**
     * @return true,用户为管理员
     */
    Boolean getLeader();

    /**
     * @return 用户姓名
     */
    String getEnName();

    /**
     * @return 用户UserID
     */
    String getUserId();

}
