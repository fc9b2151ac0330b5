/*
 * Holds the string codes for the supported sign-in platforms, HTTP method names, message-purpose
 * tags, template types, purchase and period kinds, default product ids and one error code. It also
 * has one method that turns a platform code into a display name. translatePlatformName maps a code
 * to a built-in name, with some pairs of codes sharing one name, and then lets the global
 * environment override that name per code.
 */
package com.belnonex.webprinter.platform.api;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;

public class PlatformConstants {
    // 平台信息
    public static final String PLATFORM_CODE_DINGIDING = "DINGDING";
    /**
     * Like the other platform codes, this is matched case-insensitively by translatePlatformName,
     * and the override key is built from the code in lower case.
     */
    public static final String PLATFORM_CODE_FEISHU = "FEISHU";
    public static final String PLATFORM_CODE_WEIXIN_WORK = "WEIXINWORK"; // 企业微信
    public static final String PLATFORM_CODE_ZIMCLOUD = "ZIM";
    public static final String PLATFORM_CODE_THIRD_WEIXIN_WORK = "THIRDWEIXINWORK";
    public static final String PLATFORM_CODE_THIRD_FEISHU = "THIRDFEISHU";
    /**
     * The LDAP code has no branch in translatePlatformName, so its display name can come only from
     * the override key.
     */
    public static final String PLATFORM_CODE_LDAP = "LDAP";
    public static final String PLATFORM_CODE_FEILIAN = "FEILIAN";
    public static final String PLATFORM_CODE_DINGDINGSELF = "DINGDINGSELF";
    public static final String PLATFORM_CODE_LOCAL = "LOCAL";
    /**
     * 平台名称，可通过 webprinter.custom.&lt;code&gt;.appname 覆盖
     * @param code 平台代码
     * @return 平台显示名称
     */
    public static String translatePlatformName(String code){
        // name stays null when the code matches no branch, as with the LDAP code, and null is then
        // the fallback given to the environment lookup.
        String name = null;
        // Each branch pairs the codes that share one built-in name; no code matches two branches,
        // so their order does not change the result.
        if(PlatformConstants.PLATFORM_CODE_DINGIDING.equalsIgnoreCase(code) || PlatformConstants.PLATFORM_CODE_DINGDINGSELF.equalsIgnoreCase(code)){
            name = "钉钉";
        }else if(PlatformConstants.PLATFORM_CODE_THIRD_FEISHU.equalsIgnoreCase(code) || PlatformConstants.PLATFORM_CODE_FEISHU.equalsIgnoreCase(code)){
            name = "飞书";
        }else if(PlatformConstants.PLATFORM_CODE_THIRD_WEIXIN_WORK.equalsIgnoreCase(code) || PlatformConstants.PLATFORM_CODE_WEIXIN_WORK.equalsIgnoreCase(code)){
            name = "企业微信";
        }else if(PlatformConstants.PLATFORM_CODE_FEILIAN.equalsIgnoreCase(code)){
            name = "飞连";
        }else if(PlatformConstants.PLATFORM_CODE_ZIMCLOUD.equalsIgnoreCase(code)){
            name = "智睦云";
        }else if(PlatformConstants.PLATFORM_CODE_LOCAL.equalsIgnoreCase(code)){
            name = "本地账号";
        }
        // For code "Local" the last branch matches and the key read is
        // webprinter.custom.local.appname, with the built-in name as fallback. A null code fails
        // every equalsIgnoreCase test and then throws NullPointerException at toLowerCase.
        return GlobalEnvironment.getInstance().get("webprinter.custom."+code.toLowerCase()+".appname", name);
    }

    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_GET = "GET";

    // 消息用途
    public static final String PURPOSE_TASK_READY = "TASK_READY";
    public static final String PURPOSE_TASK_SUSPEND_FOR_AUDIT = "TASK_SUSPEND_FOR_AUDIT";
    public static final String PURPOSE_TASK_WARNING = "TASK_WARNING";
    public static final String PURPOSE_TASK_COMPLETE = "TASK_COMPLETE";
    public static final String PURPOSE_TASK_CANCEL = "TASK_CANCEL";
    public static final String PURPOSE_TASK_ERROR = "TASK_ERROR";

    public static final String PURPOSE_MONITOR_ALARM = "MONITOR_ALARM";
    public static final String PURPOSE_MONITOR_RELEASE = "MONITOR_RELEASE";


    // 统一模板类型
    public static final String DINGDING_TEMPLATE_MARKDOWM = "markdown"; // MARKDOWN 格式
    /**
     * Template type values are lower-case strings, unlike the upper-case platform codes.
     */
    public static final String DINGDING_TEMPLATE_FILE = "file";

    // 货品推荐购买类型
    public static final String PROFILE_PURCHSE_TYPE_ADD = "add";// 新增
    public static final String PROFILE_PURCHSE_TYPE_RENEW = "renew";// 续费
    public static final String PROFILE_PURCHSE_TYPE_INCREASE = "increase";// 增购

    // 货品周期
    public static final String PROFILE_PERIOD_MONTH = "month";// 月
    public static final String PROFILE_PERIOD_DAY = "day";// 天

    // 缺省的商品ID 和 货品id
    public static final String PROFILE_DEFAULT_PRODUCT = "P000001";
    public static final String PROFILE_DEFAULT_PRODUCT_ITEM = "I2000001";
    // 企业微信异常code码：无效token
    public static final int QYWX_ERROR_INVALID_TOKEN = 40082;

}
