/*
 * One entry of a directory analysis: a relative path and a page count, which DirAnalize uses to
 * place the document in the single, duplex or booklet tally.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cac;

import java.io.Serializable;

public class DocAnalize implements Serializable {
	private static final long serialVersionUID = -1568769321953400926L;

	private String relPath;
	private int pageCount;

	public String getRelPath() {
		return relPath;
	}

	public void setRelPath(String relPath) {
		this.relPath = relPath;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
