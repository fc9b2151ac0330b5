package com.belnonex.webprinter.wdr.model.v1_0_0.nsd;

/**
 * Every field is a wrapper type that starts as null. Check noPassword and lastTime for null before
 * unboxing them.
 */
public class EndpointServiceInfo extends AbstractServiceInfo {
	private static final long serialVersionUID = 6498865468764351005L;
	private String endpointName;
	/**
	 * null here is distinct from false, so test it with Boolean.TRUE.equals rather than unboxing.
	 */
	private Boolean noPassword;
	private String sn;
	private Long lastTime;

	/**
	 * @return the endpointName
	 */
	public String getEndpointName() {
		return endpointName;
	}

	/**
	 * @param endpointName
	 *            the endpointName to set
	 */
	public void setEndpointName(String endpointName) {
		this.endpointName = endpointName;
	}

	/**
	 * @return the noPassword
	 */
	public Boolean getNoPassword() {
		return noPassword;
	}

	/**
	 * @param noPassword
	 *            the noPassword to set
	 */
	public void setNoPassword(Boolean noPassword) {
		this.noPassword = noPassword;
	}

	/**
	 * @return the sn
	 */
	public String getSn() {
		return sn;
	}

	/**
	 * @param sn
	 *            the sn to set
	 */
	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * @return the lastTime
	 */
	public Long getLastTime() {
		return lastTime;
	}

	/**
	 * @param lastTime
	 *            the lastTime to set
	 */
	public void setLastTime(Long lastTime) {
		this.lastTime = lastTime;
	}
}
