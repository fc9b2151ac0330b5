/*
 * Defines error codes as six-digit strings grouped by their first digit: 1 for client connection
 * and request, 2 for client operations, 3 for endpoint, uniman and monitor, 4 for license, 5 for
 * tasks, 6 for user privilege and 9 for unknown errors.
 */
package com.belnonex.webprinter.exception.v1_0_0;

public class ErrorCodeDefine {

    public static final String UNKNOW_ERROR = "999999";
	public static final String CLIENT_CONNECT_IP_ERROR = "100001";

	public static final String CLIENT_CONNECTED_ERROR = "100002";

	public static final String CLIENT_REQUEST_IIIEGLA = "100005";
	public static final String CLIENT_REQUEST_EXPIRED = "100006";

	public static final String CLIENT_OP_ERROR = "200001";

	public static final String ENDPOINT_PATH_ERROR = "300002";

	/**
	 * Ends with a hyphen, unlike the six-digit codes around it.
	 */
	public static final String LICENSE_ERROR = "400000-";

	public static final String LICENSE_EXPIRED= "400001";

	public static final String LICENSE_ACTIVED_DEVICE_EXCEED= "400002";

	public static final String LICENSE_ACTIVED_USER_EXCEED= "400003";

	public static final String LICENSE_INVALID_USER= "400004";

	/**
	 * Evaluates to "200001-".
	 */
	public static final String UNIMAN_TASK_NOFOUND = CLIENT_OP_ERROR	+ "-";

	public static final String UNIMAN_NOFOUND="300001";

	public static final String MONITOR_DUPLICATE_REQUEST = "310001";

	public static final String TASK_NO_FOUND="500001";

	/// user privilege
	public static final String USER_ROLE_PERMISSION = "600006";
}
