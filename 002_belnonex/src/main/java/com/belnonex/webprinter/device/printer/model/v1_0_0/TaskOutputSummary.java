/*
 * Holds a print task's output totals, the number of papers, how many of them are color, and the
 * amount payable, as plain ints that start at zero.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0;

import java.io.Serializable;

public class TaskOutputSummary implements Serializable {
	private static final long serialVersionUID = 3707679418062205331L;
	public TaskOutputSummary() {}
	
	private int totalPapers;
	private int colorPapers;
	private int payablesAmount;
	
	public int getTotalPapers() {
		return totalPapers;
	}
	public void setTotalPapers(int totalPapers) {
		this.totalPapers = totalPapers;
	}
	public int getColorPapers() {
		return colorPapers;
	}
	public void setColorPapers(int colorPapers) {
		this.colorPapers = colorPapers;
	}
	public int getPayablesAmount() {
		return payablesAmount;
	}
	public void setPayablesAmount(int payablesAmount) {
		this.payablesAmount = payablesAmount;
	}
}
