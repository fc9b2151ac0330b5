/*
 * Part of the stand-in for the platform host (the host is not part of this product): its mail
 * settings service. The settings are the platform's (GlobalEnvironment: a system property or
 * strato_env.properties): email.smtp.server (none: no mail settings), email.smtp.port (25),
 * email.encrypt ("tls", "ssl" or none), email.smtp.account, email.smtp.password, email.verify
 * (whether the server asks for them), email.from and email.from.name.
 */
package stubs.platform;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.messaging.builtins.api.v1_0_0.EmailConfigService;
import com.belnonex.webprinter.messaging.builtins.model.v1_0_0.EmailConfig;

public class MailSettings implements EmailConfigService {

	private static String setting(String name) {
		return GlobalEnvironment.getInstance().get("email." + name);
	}

	@Override
	public EmailConfig queryEmailConfig() {
		if (setting("smtp.server") == null || setting("smtp.server").isEmpty()) {
			return null;
		}
		return new EmailConfig() {
			@Override
			public String getSmtpServer() {
				return setting("smtp.server");
			}

			@Override
			public int getSmtpPort() {
				return Integer.parseInt(GlobalEnvironment.getInstance().get("email.smtp.port", "25").trim());
			}

			@Override
			public String getEncrypt() {
				return setting("encrypt");
			}

			@Override
			public String getSmtpAccount() {
				return setting("smtp.account");
			}

			@Override
			public String getSmtpPassword() {
				return setting("smtp.password");
			}

			@Override
			public String getFromEmail() {
				return setting("from");
			}

			@Override
			public String getFromName() {
				return setting("from.name");
			}

			@Override
			public Boolean isVerify() {
				return Boolean.valueOf(setting("verify"));
			}
		};
	}
}
