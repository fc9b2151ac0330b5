/*
 * Holds a directory path and a list of per-document page counts, then tallies documents by page
 * count. Each count method scans the list on its own, and summary calls all four to build one text
 * line.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cac;

import java.io.Serializable;
import java.util.List;

public class DirAnalize implements Serializable {
	private static final long serialVersionUID = -7766721505327817354L;

	private String path;
	private List<DocAnalize> docs;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<DocAnalize> getDocs() {
		return docs;
	}

	public void setDocs(List<DocAnalize> docs) {
		this.docs = docs;
	}

	/**
	 * 总文档数
	 */
	public int totalDocs() {
		// A null list counts as empty, so every count method returns 0 here instead of throwing.
		if (docs == null) {
			return 0;
		} else {
			return docs.size();
		}
	}

	/**
	 * 单页文档数
	 */
	public int singleDocs() {
		if (docs == null) {
			return 0;
		} else {
			int cnt = 0;
			for (DocAnalize doc : docs) {
				// Only exactly one page counts; a page count of 0 or below falls in no bucket, so
				// single, duplex and booklet can sum to less than total.
				if (doc.getPageCount() == 1) {
					cnt++;
				}
			}
			return cnt;
		}
	}

	/**
	 * 获得两面文件数
	 */
	public int duplexDocs() {
		if (docs == null) {
			return 0;
		} else {
			int cnt = 0;
			for (DocAnalize doc : docs) {
				if (doc.getPageCount() == 2) {
					cnt++;
				}
			}
			return cnt;
		}
	}

	/**
	 * 获得小册子打印数
	 */
	public int bookletDocs() {
		if (docs == null) {
			return 0;
		} else {
			int cnt = 0;
			for (DocAnalize doc : docs) {
				// Three or more pages counts as booklet; for page counts 1, 2, 5 and 0 the results
				// are total 4, single 1, duplex 1, booklet 1.
				if (doc.getPageCount() >= 3) {
					cnt++;
				}
			}
			return cnt;
		}
	}

	/**
	 * 获得简单的统计摘要
	 */
	public String summary() {
		// Each call rescans docs, so building the summary walks the list four times.
		int total = totalDocs();
		int single = singleDocs();
		int duplex = duplexDocs();
		int booklet = bookletDocs();
		StringBuilder sb = new StringBuilder();
		sb.append("共").append(total).append("个文件，其中单页").append(single).append("个，双面").append(duplex).append("个，小册子").append(booklet).append("个");
		return sb.toString();
	}
}
