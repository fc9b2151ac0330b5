package com.belnonex.webprinter.wdr.model.v1_0_0.ep;

import java.io.Serializable;

/**
 * 其他设置
 */
public class EndpointSettingOther extends AbstractEntity implements Serializable {
	/**
	 * All three settings use wrapper types, so null means unset and is distinct from false or an
	 * empty path.
	 */
	private static final long serialVersionUID = 6142809767814483356L;
	/**
	 * 本地扫描打印服务状态
	 */
	private Boolean endpointServerEnabled;
	/**
	 * zimcloud服务状态
	 */
	private Boolean syncZimCloude;
	/**
	 * 中心存储目录
	 */
	private String storePath;

	/**
	 * @return the endpointServerEnabled
	 */
	public Boolean getEndpointServerEnabled() {
		// Returns null when the setting was never given. Unboxing that into a boolean throws
		// NullPointerException.
		return endpointServerEnabled;
	}

	/**
	 * @param endpointServerEnabled
	 *            the endpointServerEnabled to set
	 */
	public void setEndpointServerEnabled(Boolean endpointServerEnabled) {
		this.endpointServerEnabled = endpointServerEnabled;
	}

	/**
	 * @return the syncZimCloude
	 */
	public Boolean getSyncZimCloude() {
		return syncZimCloude;
	}

	/**
	 * @param syncZimCloude
	 *            the syncZimCloude to set
	 */
	public void setSyncZimCloude(Boolean syncZimCloude) {
		this.syncZimCloude = syncZimCloude;
	}

	/**
	 * @return the storePath
	 */
	public String getStorePath() {
		return storePath;
	}

	/**
	 * @param storePath
	 *            the storePath to set
	 */
	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}

}
