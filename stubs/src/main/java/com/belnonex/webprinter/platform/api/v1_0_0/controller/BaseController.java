/*
 * Stand-in for the platform host's base of the web controllers (the host is not part of this
 * product): a route answers its result, or its error message, as JSON.
 */
package com.belnonex.webprinter.platform.api.v1_0_0.controller;

import com.belnonex.webprinter.framework.json.exec.JSONUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class BaseController {

	/**
	 * Answers {"success":true}.
	 */
	protected void success(HttpServletResponse response) {
		success(response, null);
	}

	/**
	 * Answers {"success":true,"data":data}.
	 */
	protected void success(HttpServletResponse response, Object data) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("success", true);
		body.put("data", data);
		write(response, body);
	}

	/**
	 * Answers {"success":false,"message":message}.
	 */
	protected void error(HttpServletResponse response, String message) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("success", false);
		body.put("message", message);
		write(response, body);
	}

	/**
	 * Writes the body as JSON; used for the view a route returns too.
	 */
	public static void write(HttpServletResponse response, Object body) {
		try {
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(JSONUtils.getInstance().toJSON(body));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
