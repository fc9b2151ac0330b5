/*
 * Builds the user agent: a fixed browser-style string which, on Windows, is completed with the OS
 * name, the arch, the optional os.vendor property and mainframe.version.
 */
package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UA {
	
	private static Log logger = LogFactory.getLog(UA.class);

	/**
	 * Rebuilt on every call, so a version that appears in GlobalEnvironment later is picked up.
	 */
	public static final String USERAGENT(){
		String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.75 Safari/537.36 (Webprinter ";
		
		
		StringBuffer ua = new StringBuffer(userAgent);
		
		String osName = OSUtil.getStandardOsName();
		String osArch = OSUtil.getStandardOsArch();
		String osVendor = System.getProperty("os.vendor");
		// 暂时只支持windows下的标识，添加版本信息
		if (OSUtil.isWindows()){
			ua.append(osName).append(" ").append(osArch);
			if(!StringUtils.isEmpty(osVendor))
				ua.append(" ").append(osVendor);
			String currentVersion = null;
			// If reading the version fails, the error is logged and the version is left out, so
			// the user agent is still built.
			try{
				currentVersion=GlobalEnvironment.getInstance().get("mainframe.version");
			}catch(Exception e){
				logger.warn("", e);
			}
			if(currentVersion != null)
				ua.append(" ").append(currentVersion);
			ua.append(")");
		}
		
		return ua.toString();
	}

}
