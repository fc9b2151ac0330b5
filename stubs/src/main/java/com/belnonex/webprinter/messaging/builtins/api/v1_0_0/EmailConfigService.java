/*
 * Stand-in for the platform host's mail settings service (the host is not part of this product).
 */
package com.belnonex.webprinter.messaging.builtins.api.v1_0_0;

import com.belnonex.webprinter.messaging.builtins.model.v1_0_0.EmailConfig;

public interface EmailConfigService {

	/**
	 * The platform's mail server settings; null when none is set.
	 */
	EmailConfig queryEmailConfig();
}
