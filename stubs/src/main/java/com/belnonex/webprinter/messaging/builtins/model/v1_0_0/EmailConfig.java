/*
 * Stand-in for the platform host's mail server settings (the host is not part of this product).
 */
package com.belnonex.webprinter.messaging.builtins.model.v1_0_0;

public interface EmailConfig {

	String getSmtpServer();

	int getSmtpPort();

	/**
	 * "tls", "ssl" or none.
	 */
	String getEncrypt();

	String getSmtpAccount();

	String getSmtpPassword();

	String getFromEmail();

	String getFromName();

	/**
	 * Whether the server asks for the account and password (SendEmail's verify).
	 */
	Boolean isVerify();
}
