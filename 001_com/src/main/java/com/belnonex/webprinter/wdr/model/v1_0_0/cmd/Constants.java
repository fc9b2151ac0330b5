/*
 * Holds the fixed strings and numbers that the rest of the program shares: repository kinds,
 * client and organisation types, message types, sharing modes, connection states and methods,
 * local database paths, mDNS service types, workflow control keys, device keys, task types and
 * page-unit conversions. There is no state and no behaviour here beyond returning fixed values,
 * plus one role enum. Changing a literal therefore changes every place that reads it, including
 * values that are sent or stored.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class Constants {
	/**
	 * Kept as a three-character string rather than a number, so the leading zeros survive.
	 */
	public static final String PHANTOM_DRIVER_MAKE_VERSION="000";
	/**
	 * 临时仓库标识
	 */
	public static final String REPOSITORY_TEMPORARY = "TEMP";
	/**
	 * 服务器仓库本地仓库(endpoint)
	 */
	public static final String REPOSITORY_ENDPOINT = "ENDPOINT";
	/**
	 * 服务器仓库本地仓库(endpoint)
	 */
	public static final String REPOSITORY_ENDPOINT_LOCAL = "ENDPOINT_LOCAL";
	/**
	 * 服务器仓库在云端(Online Smart Platform)
	 */
	public static final String REPOSITORY_CLOUD = "CLOUD";
	
	/**
	 * OSS临时根目录
	 */
	public static final String OSS_TMP_ROOT = "EeW88JMOkyAA1Qv5/";
	
	/**
	 * 阿里云OSS仓库
	 */
	public static final String REPOSITORY_ALIYUN_OSS = "OSS";
	
    /**
     * 云盘配置信息
     */
    public static final String REPOSITORY_ZIM_STORAGE = "ZIM_STORAGE";
	
	public static final String PUBLIC_WDR_SERVER_SN = "Anyprinter_Cloud";

	/**
	 * This is a method, not a field, so callers must write PUBLIC_WDR_SERVER_PASSWORD(). Unlike a
	 * constant field, its value is not inlined into the classes that use it.
	 */
	public static final String PUBLIC_WDR_SERVER_PASSWORD(){
		return "WDR_SERVER_PASSWORD_PLACEHOLDER";
	}

	
	public static final String CLIENT_TYPE_PC = "pc";
	public static final String CLIENT_TYPE_BOX = "box";
	public static final String CONNECT_SN_JSAPI = "_JSAPI_";
	
	public static final String ORG_TYPE_USER = "user";
	public static final String ORG_TYPE_DEPT = "dept";
	public static final String ORG_TYPE_ALL = "all";
	
	/**
	 * The three message kinds are a request, the response to it, and an acknowledgement.
	 */
	public static final String MESSAGE_TYPE_REQUEST = "REQ";
	public static final String MESSAGE_TYPE_RESPONSE = "RSP";
	public static final String MESSAGE_TYPE_ACKNOWLEDGE = "ACK";
	
	public static final String LOGIN_PREFIX="WDR_USER.";
	
	/**
	 * These are boxed Integer values, so comparisons should use equals. Using == compares
	 * references and only matches reliably within Java's small-integer cache.
	 */
	public static final Integer SHARED_MODE_CODE = 1;
	public static final Integer SHARED_MODE_GRANT = 2;
	public static final Integer SHARED_MODE_OWNER = 3;
	/**
	 * Holds a whole key=value pair, not only a key name.
	 */
	public static final String WDR_NODE_GROUP_ENDPOINTS = "wdr.endpoint.enabled=true";
	public static final String PLUGIN_ENDPOINT_QNAME = "com.belnonex.wdr.endpoint";
	public static final String PLUGIN_DEVICE_MONITOR_QNAME = "device-monitor";
	public static final String CLOUD_ENDPOINT = "云打印服务器";
	
	/**
	 * Numeric switch values: 1 for on and 0 for off.
	 */
	public static final int ON = 1;
    public static final int OFF = 0;
    
    /**
     * Endpoint placement codes: 0 for online and 1 for local.
     */
    public static final int ENDPOINT_ONLINE = 0;
    public static final int ENDPOINT_LOCAL = 1;
    
    public static final int CONNECT_SOURCE_NSD = 0;
    public static final int CONNECT_SOURCE_MANUAL = 0;

    /**
     * Loopback address and host name, which both refer to the local machine.
     */
    public static final String IP_LOOP_BACKUP = "127.0.0.1";
    public static final String IP_LOCALHOST = "localhost";
    public static final int CLIENT_SIDE = 0;
	/**
	 * MDNS_TYPE includes the ".local." domain while MDNS_IPP_TYPE omits it, so the two are not in
	 * the same form.
	 */
	public static final String MDNS_TYPE = "_anyprinter._tcp.local.";
	public static final String MDNS_IPP_TYPE = "_ipp._tcp";
	public static final String MDNS_ENDPOINT_SERVICE = "endpoint";
	/**
	 * Absolute paths to the local data stores for the endpoint, license and uniman parts.
	 */
	public static final String LOCAL_ENDPOINT_DB = "/data/wdr/endpoint/data";
	public static final String LOCAL_LICENSE_DB = "/data/license/data";
	public static final String LOCAL_UNIMAN_DB = "/data/uniman/data";
	/**
	 * Connecting is -1, so it sits below disconnected (0) and login success (1). Among these
	 * three, only a logged-in state satisfies state > 0.
	 */
	public static final int STATE_CONNECTING = -1;
    public static final int STATE_LOGIN_SUCCESS = 1;
    public static final int STATE_DISCONNECTED = 0;	
    
    
    /**
     * Three-letter codes naming both ends of a connection: client to online, client to endpoint,
     * and endpoint to endpoint.
     */
    public static final String CONNECT_METHOD_CLIENT_TO_ONLINE = "C2O";
    public static final String CONNECT_METHOD_CLIENT_TO_ENDPOINT = "C2E";
    public static final String CONNECT_METHOD_ENDPOINT_TO_ENDPOINT = "E2E";
    
    
    /**
     * The three roles have ordinals CLIENT 0, ENDPOINT 1 and UNIMAN 2. Reordering them changes
     * ordinal() and anything keyed on it.
     */
    public enum ROLE{
    	CLIENT,
    	ENDPOINT,
    	UNIMAN
    }
    public static final String ENDPOINT_SYNC_ZIMCLOUD = "wdr.endpoint.sync.zimcloud";
    /**
     * 定义的工作流控制键，最好不要含 中划线。
     */
    public static final String FLOW_CONTROL_BOOLEAN_PDF_NEEDED = "neededConvertPdf";
    /**
     * Like the key above, these keys contain no hyphens. Lookups match them exactly, case
     * included.
     */
    public static final String FLOW_CONTROL_MEDIAFORMAT_ORIGINAL_MEDIA_FORMAT = "originalMediaFormat";
    public static final String FLOW_CONTROL_BOOLEAN_CONVERT_PDF_COMPLETE = "completedConvertPdf";
    public final static String FLOW_CONTROL_INTEGER_PDF_PAGE_COUNT = "pdfPageCount";
    public final static String FLOW_CONTROL_OBJECT_PDFBOX="PDFBox_pdDocument";
    public final static String FLOW_CONTROL_ONCE_TICKET="Once_Ticket";
    public final static String FLOW_CONTROL_PREVIEW_CALLBACK="preview_callback";
    public final static String FLOW_CONTROL_BOOLEAN_DISABLE_REVIEW="disable_review";
    public final static String FLOW_CONTROL_BOOLEAN_CONVERTED_TO_GREY = "convertedToGrey";
    
    public static final String LICENSE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0QDAHOGZILWB2NLZAJIrKAFRSCzw1iVv91zL7HAetYYtXIX8gizSE2soH+nwqzdjgiQV7wDi32at8BfvPNOFA937ehg3aDELDOVIRFIISNoVXnvfh6PMFCBarJ3AeRp6ikLfZYuQXLKbKge9hSal1HzFRKtirhOaGLepemqoW3ZJoLS/rjCfKqOuArPZbfLFLAY4xGqPiY7mr5yV2EPKsDTFcTbMvdl3hbKQLrwOUUJmxaE/BkXsj12pSKM94o1wc93b3Iv7/DJ3/C2+9ZGqYD0bPrUZH4GSOYLPiwA8MfDnnSFWtv6CbdkFvGMUhhH3MvQL5kk+pcKTIdrRYBMxSpHR+N/ipBxc9UhgvBDWpoVXnRaFODZSQE";
    public static final String LICENSE_PRIVATE_KEY = "LICENSE_PRIVATE_KEY_PLACEHOLDER";
    
    
    public static final String UNIMAN_CONTROLLER_JSON = "uniman.controller";

    /**
     * This status is a string, so it must be compared as text.
     */
    public static final String TASK_STATUS_APPROVED_PASS = "2";
    public static final String SHOP_BASE_PATH = "noa7olHc27zKdL5c";
    public static final String SHOP_SHA_SALT= "SHOP_SHA_SALT_PLACEHOLDER";
    /**
     * print.pickup 打印内容存储方式 本地存储agent 
     */
    public static final int DATA_SOURCE_STORE_METHOD_LOCAL =0;
    /**
     * print.pickup 打印内容存储方式 远程存储，即内容来自于客户存储。
     */
    public static final int DATA_SOURCE_STORE_METHOD_OUTSIDE=1;
    
    
    /**
     * Waiting for AI processing is 2 and processing in progress is 3, so starting the work moves
     * the status up by one.
     */
    public static final int SHOP_PICKUP_STATUS_WAITFOR_AIPROCESS=2;
    public static final int SHOP_PICKUP_STATUS_DOING_AIPROCESS=3;
    //设备可用性与归属键
    public static final String DEVICE_USABLE_SHEARED="deviceShared";
    public static final String DEVICE_USABLE_ADDSHEARE="deviceAddShare";
    public static final String DEVICE_OWNED_TERMINAL="deviceOwnedTerminal";
    public static final String DEVICE_OWNED_BOX="deviceOwnedBox";
    public static final String DEVICE_USABLE_PLATOFRM="platformUserPermission";
    public static final String DEVICE_USABLE_TICKET="supportTicket";
    public static final String DEVICE_USER_ACTIVED_STATUS="userActivedStatus";
    //客户端 vip enable
    public static final String CONFIG_VIP_ENABLED="client.vip.enabled";
    //平台 购买版本使能
    public static final String CONFIG_PURCHASE_VERSION_ENABLED="platform.purchase.version.enabled";
    //################数据库类型
    public static final String DS_MYSQL ="MYSQL";
    public static final String DS_HSQLDB ="HSQLDB";
    //##### 上传任务类型
    public static final String TASK_TYPE_PRINT="PRINT";
    public static final String TASK_TYPE_SCAN="SCAN";
    public static final String TASK_TYPE_XERO="XERO";
    /**
     * These are typographic points, 72 per inch. With the millimetre factor below, an A4 width of
     * 210 mm gives 210 × 2.8346457 ≈ 595.28 points.
     */
    public static final float POINTS_PER_INCH = 72;
    // 每毫米的点数 (72 / 25.4)
    public static final float POINTS_PER_MM = 2.8346457F;
    
    public static final String ROAMING_PLUGIN_QNAME = "roaming-printer-uniman";
    
    /**
     * A Chinese display label meaning print roaming: print first, collect later.
     */
    public static final String VPRINTER_ROAMING="打印漫游，先打后取";
    
    public static final String ROAMING_PRINTER_NAME_KEY = "ROAMIN_PRINTER_NAME";
    
    public static final String ROAMING_PRINTER_NAME = "_ZIM_ROAMING_PRINTER_";
    public static final String ROAMIN_HIDDEN_GRANT_PRINTER_KEY="ROAMIN_HIDDEN_GRANT_PRINTER";
    public final static String ROAMING_PRINTER_PLUGIN_ENABLED = "ROAMING_PRINTER_PLUGIN_ENABLED";
    public final static String ROAMING_PRINTER_AS_DEFAULT = "ROAMING_PRINTER_AS_DEFAULT";
    public final static String ROAMING_PRINTER_TASK_EXPIRED = "ROAMING_PRINTER_TASK_EXPIRED";
    
    /**
     * A non-null marker string. A null check will not catch it, so code must test it with equals.
     */
    public static final String NULL = "_NULL_"; 
}
