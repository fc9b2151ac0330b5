package com.belnonex.webprinter.wdr.api;

/**
 * id service to generate unique id.
 */
public interface IdService {
	public long nextval();
	
	/**
	 * Returns size ids in a single call.
	 */
	public long[] nextvals(int size);
}
