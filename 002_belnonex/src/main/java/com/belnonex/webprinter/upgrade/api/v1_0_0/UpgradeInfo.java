/*
 * Carries a version string, null until set, in a Serializable bean.
 */
package com.belnonex.webprinter.upgrade.api.v1_0_0;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {

	private static final long serialVersionUID = 224353291866571840L;

	private String newVersion;

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}
}
