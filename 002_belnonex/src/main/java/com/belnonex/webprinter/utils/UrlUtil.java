/*
 * URL helpers: a scheme check, a random ajax token per class load, and the local WDR websocket
 * address.
 */
package com.belnonex.webprinter.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * URL相关的工具方法
 */
public class UrlUtil {

	private static Set<String> protocols = new HashSet<String>();

	/**
	 * Generated once when the class loads and returned unchanged by AJAX_TOKEN.
	 */
	private static final String _AJAX_TOKEN_ = UUID.randomUUID().toString();

	public static final String AJAX_TOKEN() {
		return _AJAX_TOKEN_;
	}

	static {
		protocols.add("http");
		protocols.add("https");
		protocols.add("bundle");
		protocols.add("file");
		protocols.add("wsc");
	}

	/**
	 * 检测URL是否合法
	 */
	public static boolean isValidURL(String url) {
		if (url == null)
			return false;
		if ("".equals(url.trim()))
			return false;
		url = url.toLowerCase();
		boolean matchProtocol = false;
		for (String protocol : protocols) {
			String prefix = protocol + "://";
			if (url.startsWith(prefix)) {
				matchProtocol = true;
				break;
			}
		}
		if (!matchProtocol)
			return false;
		return true;
	}
	
	public static URI getLocalUri(String ip) {
		// Returns null when the ip cannot form a URI, for example when it contains a space.
		String uritmp = "ws://"+ip+":"+39899+"/api/wdr";
		try {
			return new URI(uritmp);
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
