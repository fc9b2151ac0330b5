/*
 * Stand-in for the platform host's page of results (the host is not part of this product): what the
 * platform's paged queries return and its routes answer as JSON.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0;

import java.io.Serializable;
import java.util.List;

public class PageRespVo<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The page's number, from 1. */
	private int curPageNo;

	private int pageSize;

	/** The number of results over all pages. */
	private int totalRow;

	private int totalPage;

	private List<T> resultList;

	public int getCurPageNo() {
		return curPageNo;
	}

	public void setCurPageNo(int curPageNo) {
		this.curPageNo = curPageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<T> getResultList() {
		return resultList;
	}

	public void setResultList(List<T> resultList) {
		this.resultList = resultList;
	}
}
