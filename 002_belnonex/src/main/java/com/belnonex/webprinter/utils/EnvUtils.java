/*
 * Answers environment questions from GlobalEnvironment settings: whether the process runs online,
 * which base URLs and domain to use, and whether the setup counts as production or private.
 * Several methods first call isOnline and then read either the online base URL setting or the
 * websocket server setting, whose default applies when it is unset. Some results feed others:
 * getHttpBaseUrl uses isProduction, and getHttpsBaseUrl maps getHttpBaseUrl's result.
 */
package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;

import java.util.Calendar;

public class EnvUtils {

	public final static String getHttpBaseUrl()
	{
		// In online mode a fixed host is chosen by isProduction; offline, the base is derived from
		// the websocket server URL.
		if(isOnline())
    	{
			if(isProduction())
			{
				return "http://relay.cloudprint.example";
			}
			return "http://192.168.65.67:17070";
    	}
		else
		{
	    	String wdrUrl = GlobalEnvironment.getInstance().get("webprinter.wsc.server", "ws://relay.cloudprint.example/wsc/wdr");
	    	RequestMeta meta =  RequestParser.parse(wdrUrl, "");
	    	String domain = meta.getDomain();
	    	int port = meta.getPort();
	    	String protocol = meta.getProtocol();
	    	StringBuffer urlBuf = new StringBuffer();
	    	if("wss".equalsIgnoreCase(protocol))
	    	{
	    		urlBuf.append("https://");
	    	}
	    	else
	    	{
	    		urlBuf.append("http://");
	    	}
	    	urlBuf.append(domain);
	    	if(port!=80&&port!=443)
	    	{
	    		 urlBuf.append(":").append(port);
	    	}
	    	return urlBuf.toString();
		}
	}
	
    public final static String getHttpsBaseUrl()
    {
    	String url = getHttpBaseUrl();
    	// Two host markers map to the same secure base and the third to a test host; any other URL
    	// is returned unchanged, so it may still use http.
    	if(url.indexOf("gate.cloudprint.example")!=-1)
    	{
    		return "https://secure.cloudprint.example";
    	}
    	else if(url.indexOf("relay.cloudprint.example")!=-1)
    	{
    		return "https://secure.cloudprint.example";
    	}
    	else if(url.indexOf("192.168.65.")!=-1)
    	{
    		return "https://test.devhost.example";
    	}
    	return url;
    }
	
	public final static boolean isPrivateCloud()
	{
		String url = GlobalEnvironment.getInstance().get("strato.baseurl");
		// Private cloud means online with a base URL that contains neither public marker.
		boolean pri = isOnline() && url.indexOf("cloudprint.example")==-1&&url.indexOf("test.devhost.example")==-1;
		System.out.println("Check private cloud:"+pri);
		return pri;
	}
	
	public final static boolean isPrivateClient()
	{
		String wdrUrl = GlobalEnvironment.getInstance().get("webprinter.wsc.server", "ws://relay.cloudprint.example/wsc/wdr");
		// The offline counterpart of isPrivateCloud, tested against the websocket server URL
		// instead.
		boolean pri = (!isOnline()) && wdrUrl.indexOf("cloudprint.example")==-1&&wdrUrl.indexOf("test.devhost.example")==-1;
		System.out.println("Check private client:"+pri);
		return pri;
	}
	
	//专用平台名，和preferred.platform相区别
	public final static String getDedicatedPlatform()
	{
		return GlobalEnvironment.getInstance().get("webprinter.dedicated.platform");
	}
	
	public final static String getWdrWebsocketUrl()
	{
    	String wdrUrl = GlobalEnvironment.getInstance().get("webprinter.wsc.server", "ws://relay.cloudprint.example/wsc/wdr");
		if(OSUtil.isLinux())
		{
	    	RequestMeta meta =  RequestParser.parse(wdrUrl, "");
	    	String protocol = meta.getProtocol();
	    	// This comparison is case-sensitive, unlike the one in getHttpBaseUrl, so an
	    	// upper-case WSS URL is not rewritten; non-Linux systems always get the configured
	    	// URL.
	    	if("wss".equals(protocol))
	    	{
	    		//linux上wss改用ws链接
	    		wdrUrl = "ws://"+meta.getDomain()+":17070/"+meta.getPath();
	    	}
		}
		return wdrUrl;
	}
	
	public static boolean isProduction() {
		String wdrUrl = null;
		if (isOnline()) {
			wdrUrl = GlobalEnvironment.getInstance().get("strato.baseurl");
		} else {
			wdrUrl = GlobalEnvironment.getInstance().get("webprinter.wsc.server", "ws://relay.cloudprint.example/wsc/wdr");
		}

		// Production means none of the three test markers appears in the chosen URL.
		if (wdrUrl.indexOf("test.devhost.example") == -1 && wdrUrl.indexOf("altbrowser.example") == -1
				&& wdrUrl.indexOf("192.168.65.67") == -1)
		{
			return true;
		} else {
			return false;
		}
	}

	public static boolean isGenericPlatformPreferred() {
		String prefer = getPreferredPlatform();

		// An unset value becomes "general", and set values are trimmed and then compared ignoring
		// case, so " General " also counts.
		return "general".equalsIgnoreCase(prefer);
	}

	public static String getPreferredPlatform() {
		String preferredPlatform = GlobalEnvironment.getInstance().get("webprinter.preferred.platform");
		if (preferredPlatform == null) {
			preferredPlatform = "general";
		} else {
			preferredPlatform = preferredPlatform.trim();
		}

		return preferredPlatform;
	}

	public static String getGreetings() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		String greet = "";
		// HOUR_OF_DAY runs 0–23 in the default time zone, giving buckets 0–4, 5–8, 9–12, 13–19 and
		// 20–23; hour 12, for example, still falls in the third.
		if (hour <= 4) {
			greet = "该休息了";
		} else if (hour > 4 && hour <= 8) {
			greet = "早上好";
		} else if (hour > 8 && hour <= 12) {
			greet = "上午好";
		} else if (hour > 12 && hour <= 19) {
			greet = "下午好";
		} else if (hour > 19) {
			greet = "晚上好";
		}
		return greet;
	}

	public static boolean isOnline() {
		String v = GlobalEnvironment.getInstance().get("online.datasource.common.url");
		// Only presence is checked, so any value, even an empty one, counts as online.
		if (v != null) {
			return true;
		} else {
			return false;
		}
	}

	public static String getDomain() {
		String wdrUrl = "";
		if (isOnline()) {
			wdrUrl = GlobalEnvironment.getInstance().get("strato.baseurl");
		} else {
			wdrUrl = GlobalEnvironment.getInstance().get("webprinter.wsc.server", "ws://relay.cloudprint.example/wsc/wdr");
		}
		RequestMeta meta = RequestParser.parse(wdrUrl, "");
		return meta.getDomain();
	}
}
