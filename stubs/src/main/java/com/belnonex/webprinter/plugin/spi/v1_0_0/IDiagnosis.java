/*
 * Stand-in for the platform host's plugin health report (the host is not part of this product).
 */
package com.belnonex.webprinter.plugin.spi.v1_0_0;

public interface IDiagnosis {

	/**
	 * The plugin is fine.
	 */
	IDiagnosis GOOD = new IDiagnosis() {
	};
}
