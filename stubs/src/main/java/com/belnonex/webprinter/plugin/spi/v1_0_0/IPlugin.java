/*
 * Stand-in for the platform host's plugin contract (the host is not part of this product): what a
 * plugin tells the console about itself.
 */
package com.belnonex.webprinter.plugin.spi.v1_0_0;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Constants;

import java.util.List;

public interface IPlugin {

	String getQualifyName();

	IDiagnosis diagnose();

	/**
	 * The plugin's pages in the console's settings.
	 */
	List<ISettingConfig> settings();

	boolean allowDisable();

	boolean defaultEnabled();

	Boolean isPrivateClient();

	Constants.ROLE getRole();
}
