/*
 * Maps a file uuid to a URL string for viewing it.
 */
package com.belnonex.webprinter.repository.api.v1_0_0;

public interface IFileViewURL {
	public String getFileViewURL(String uuid);
}
