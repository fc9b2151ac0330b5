/*
 * Callback interface that receives a server address and a boolean registration flag.
 */
package com.belnonex.webprinter.run.service;

public interface NSDListener {
	void addServer(String addr, boolean isRegister);
}
