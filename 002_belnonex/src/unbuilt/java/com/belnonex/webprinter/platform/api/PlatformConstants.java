/*
 * String and int constants for platform codes, HTTP methods, message purposes, template types,
 * profile purchase types and periods, and default product codes. translatePlatformName turns a
 * platform code into a display name.
 */
package com.belnonex.webprinter.platform.api;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;

public class PlatformConstants {
	public static final String PLATFORM_CODE_DINGIDING = "DINGDING";
	public static final String PLATFORM_CODE_FEISHU = "FEISHU";
	public static final String PLATFORM_CODE_WEIXIN_WORK = "WEIXINWORK";
	public static final String PLATFORM_CODE_ZIMCLOUD = "ZIM";
	public static final String PLATFORM_CODE_THIRD_WEIXIN_WORK = "THIRDWEIXINWORK";
	public static final String PLATFORM_CODE_THIRD_FEISHU = "THIRDFEISHU";
	public static final String PLATFORM_CODE_LDAP = "LDAP";
	public static final String PLATFORM_CODE_FEILIAN = "FEILIAN";
	
	public static final String HTTP_METHOD_POST = "POST";
	public static final String HTTP_METHOD_GET = "GET";
	
	public static final String PURPOSE_TASK_READY = "TASK_READY";
	public static final String PURPOSE_TASK_SUSPEND_FOR_AUDIT = "TASK_SUSPEND_FOR_AUDIT";
	public static final String PURPOSE_TASK_WARNING = "TASK_WARNING";
	public static final String PURPOSE_TASK_COMPLETE = "TASK_COMPLETE";
	public static final String PURPOSE_TASK_CANCEL = "TASK_CANCEL";
	public static final String PURPOSE_TASK_ERROR = "TASK_ERROR";
	public static final String PURPOSE_MONITOR_ALARM = "MONITOR_ALARM";
	public static final String PURPOSE_MONITOR_RELEASE = "MONITOR_RELEASE";

	public static final String DINGDING_TEMPLATE_MARKDOWM = "markdown";
	public static final String DINGDING_TEMPLATE_FILE = "file";
	
	public static final String PROFILE_PURCHSE_TYPE_ADD = "add";
	public static final String PROFILE_PURCHSE_TYPE_RENEW = "renew";
	public static final String PROFILE_PURCHSE_TYPE_INCREASE = "increase";
	
	public static final String PROFILE_PERIOD_MONTH = "month";
	public static final String PROFILE_PERIOD_DAY = "day";
	
	public static final String PROFILE_DEFAULT_PRODUCT = "P000001";
	public static final String PROFILE_DEFAULT_PRODUCT_ITEM = "I2000001";
	
	public static final int QYWX_ERROR_INVALID_TOKEN = 40082;
	
	/**
	 * Matching ignores case, so dingding and DINGDING give the same name. Direct and THIRD
	 * variants share one name. Any code without a match comes back unchanged, including LDAP, and
	 * null too, because equalsIgnoreCase(null) returns false.
	 */
	public static String translatePlatformName(String platformCode) {
		// Codes are compared as string literals, not through the constants above, so changing a
		// constant's value does not change this mapping.
		if ("DINGDING".equalsIgnoreCase(platformCode)) {
			return "钉钉";
		}
		
		if ("THIRDFEISHU".equalsIgnoreCase(platformCode) || "FEISHU".equalsIgnoreCase(platformCode)) {
			// Only this pair's name can be configured. It is read from the
			// webprinter.custom.feishu.appname key in GlobalEnvironment, with a fixed fallback
			// passed in as the default.
			String platformName = GlobalEnvironment
					.getInstance()
					.get("webprinter.custom.feishu.appname", "飞书");
			return platformName;
		}
		if ("THIRDWEIXINWORK".equalsIgnoreCase(platformCode) || "WEIXINWORK".equalsIgnoreCase(platformCode)) {
			return "企微";
		}
		if ("FEILIAN".equalsIgnoreCase(platformCode)) {
			return "飞连";
		}
		if ("ZIM".equalsIgnoreCase(platformCode)) {
			return "智睦云";
		}
		return platformCode;
	}

}
