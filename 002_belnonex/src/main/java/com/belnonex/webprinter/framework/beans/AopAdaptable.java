/*
 * Added to each AopFactory proxy; returns the proxy adapted to the given type.
 */
package com.belnonex.webprinter.framework.beans;

public interface AopAdaptable {

	public <T extends AopAdaptee> T stratoAdaptTo(Class<T> adapteeType);
	
}
