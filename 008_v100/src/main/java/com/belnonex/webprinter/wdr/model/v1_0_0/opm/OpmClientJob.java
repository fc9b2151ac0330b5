/*
 * Carries one print job reported by a client as a mutable bean. Each field has a matching getter
 * and setter that store and return the value as given, with no checks, defaults or conversion.
 * Instances travel in BatchCreateClientJobCommand's list, and because the class is Serializable
 * they can go through Java serialization along with it.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.opm;

import java.io.Serializable;
import java.util.Date;

/**
 * A print job that a client sends, a row of t_opm_client_job.
 */
public class OpmClientJob implements Serializable {

	/**
	 * Fixed serialization version: streams written under a different value fail to deserialize
	 * with InvalidClassException, so change it only when old serialized forms may be dropped.
	 */
	private static final long serialVersionUID = 1L;

	private String clientJobId;
	private String clientSn;
	private String printerName;
	private String jobId;
	private String jobName;
	/**
	 * These counts are Integer, so they stay null until set, and a caller that unboxes them to int
	 * without a null check gets a NullPointerException.
	 */
	private Integer printedPages;
	private Integer totalPages;
	private String duplex;
	private String color;
	private Integer copies;
	private String jobStatus;
	private Date submitedTime;
	private Integer elapsedTime;
	private Date createdTime;
	private Date updatedTime;
	private String paperSize;
	/**
	 * Unlike the other numbers, paper width and height are primitive int. They default to 0 and
	 * cannot be null, so an unset size reads the same as a zero one.
	 */
	private int paperWidth;
	private int paperHeight;

	public String getClientJobId() {
		return clientJobId;
	}

	public void setClientJobId(String clientJobId) {
		this.clientJobId = clientJobId;
	}

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public Integer getPrintedPages() {
		return printedPages;
	}

	public void setPrintedPages(Integer printedPages) {
		this.printedPages = printedPages;
	}

	public Integer getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(Integer totalPages) {
		this.totalPages = totalPages;
	}

	public String getDuplex() {
		return duplex;
	}

	public void setDuplex(String duplex) {
		this.duplex = duplex;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Integer getCopies() {
		return copies;
	}

	public void setCopies(Integer copies) {
		this.copies = copies;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	/**
	 * The Date getters and setters pass the same object through rather than a copy, so mutating a
	 * returned Date changes the time held here.
	 */
	public Date getSubmitedTime() {
		return submitedTime;
	}

	public void setSubmitedTime(Date submitedTime) {
		this.submitedTime = submitedTime;
	}

	public Integer getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(Integer elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public Date getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(Date updatedTime) {
		this.updatedTime = updatedTime;
	}

	public String getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	public int getPaperWidth() {
		return paperWidth;
	}

	public void setPaperWidth(int paperWidth) {
		this.paperWidth = paperWidth;
	}

	public int getPaperHeight() {
		return paperHeight;
	}

	public void setPaperHeight(int paperHeight) {
		this.paperHeight = paperHeight;
	}
}
