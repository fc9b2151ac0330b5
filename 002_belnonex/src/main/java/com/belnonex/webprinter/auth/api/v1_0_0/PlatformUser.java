/*
 * Holds one user of one platform as a bean of nullable properties with no logic of its own. Its
 * fields cover names, avatar, platform code, platform identifiers, tenant and a leader flag. Each
 * field is read and written only through its own getter and setter, so setting one never touches
 * another. Lists of these users are sent inside commands such as ClientInquiryUnimanCommand and
 * InquiryLastVersionCommand.
 */
package com.belnonex.webprinter.auth.api.v1_0_0;

/**
 * 平台用户：登录或绑定到本客户端的用户，在WDR消息中传递。
 */
public class PlatformUser implements IPlatformUser {

    /**
     * Kept fixed so that a serialized user still reads back after fields are added. Changing it
     * makes earlier serialized copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 5318602547133425541L;

    /** 用户姓名 */
    private String name;

    /** 用户英文名 */
    private String enName;

    /** 用户昵称 */
    private String nickName;

    /** 头像地址 */
    private String avatar;

    /** 用户所属平台编码 */
    private String platformCode;

    /** 用户openId */
    private String openId;

    /** 用户UnionId */
    private String unionId;

    /** 用户所属的租户ID */
    private String tenantId;

    /** true,用户为管理员 */
    private Boolean leader;

    /** 用户UserID */
    private String userId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Returns null when the flag was never set. Unboxing that null into a boolean throws
     * NullPointerException, so test for null or compare with Boolean.TRUE.
     */
    public Boolean getLeader() {
        return leader;
    }

    public void setLeader(Boolean leader) {
        this.leader = leader;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
