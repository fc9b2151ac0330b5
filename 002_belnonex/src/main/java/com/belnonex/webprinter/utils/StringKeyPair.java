package com.belnonex.webprinter.utils;

/**
 * A device's keys as text: the public and private key of its key pair, and the share key.
 */
public class StringKeyPair {

	private String publicKey;
	private String privateKey;
	private String shareKey;

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}
}
