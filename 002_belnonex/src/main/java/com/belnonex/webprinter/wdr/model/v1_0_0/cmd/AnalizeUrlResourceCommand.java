/*
 * Carries a url, an enc flag and a format string under the fixed name WDR_ANALIZE_URL_RES. enc is
 * a primitive boolean that defaults to false, so a command whose flag was never set reads as an
 * unencrypted url.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

/**
 * 根据url获得资源的信息
 */
public class AnalizeUrlResourceCommand extends AbstractCommand {
	private static final long serialVersionUID = 9007032702802107812L;
	public static final String COMMAND = "WDR_ANALIZE_URL_RES";
	/**
	 * 待解析的url
	 */
	private String url;
	/**
	 * 此url是否经过加密
	 */
	private boolean enc;
	/**
	 * 此url对应的资源所用的文件格式
	 */
	private String format;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isEnc() {
		return enc;
	}

	public void setEnc(boolean enc) {
		this.enc = enc;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public AnalizeUrlResourceCommand() {
		super(COMMAND);
	}

}
