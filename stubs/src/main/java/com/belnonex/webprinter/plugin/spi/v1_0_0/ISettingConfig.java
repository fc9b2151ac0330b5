/*
 * Stand-in for the platform host's plugin settings page entry (the host is not part of this product).
 */
package com.belnonex.webprinter.plugin.spi.v1_0_0;

public interface ISettingConfig {

	boolean isPopup();

	String getUrl();

	String getLabel();

	String getIcon();
}
