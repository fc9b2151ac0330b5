package com.belnonex.webprinter.utils;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Makes the Chinese national (GM) algorithms, SM2, SM3 and SM4, available to this JVM's security
 * providers.
 */
public class GmInitializer {

	public static synchronized void initialize() {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}
}
