/*
 * Empty concrete base class with a no-argument constructor and no state.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.ep;

public class AbstractEntity {

	public AbstractEntity() {
	}

}
