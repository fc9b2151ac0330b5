/*
 * Command body named SEARCH_DRV_BY_KWORD that carries a single search keyword string, stored in
 * the keyowrd field and exposed through its getter and setter.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class SearchDriverByKeywordCommand extends AbstractCommand {

	private static final long serialVersionUID = -3126569898311327841L;

	public static final String COMMAND = "SEARCH_DRV_BY_KWORD";

	public SearchDriverByKeywordCommand() {
		super(COMMAND);
	}

	private String keyowrd;

	public String getKeyowrd() {
		return keyowrd;
	}

	public void setKeyowrd(String keyowrd) {
		this.keyowrd = keyowrd;
	}

}
