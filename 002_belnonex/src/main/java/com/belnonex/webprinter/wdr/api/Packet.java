package com.belnonex.webprinter.wdr.api;

import java.io.Serializable;

/**
 * A WDR frame before SelfCipher: p the route (serialised), t the time in base 36, v the signature
 * Sha(key + t), e 1 when s is encrypted with the endpoint's password, s the serialised message.
 */
public class Packet implements Serializable {

	private static final long serialVersionUID = 42343102353775240L;

	private String p;
	private String t;
	private String v;
	private int e;
	private String s;

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public int getE() {
		return e;
	}

	public void setE(int e) {
		this.e = e;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}
}
