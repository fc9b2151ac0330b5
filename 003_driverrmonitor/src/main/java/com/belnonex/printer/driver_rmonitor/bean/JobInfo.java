/*
 * Serializable bean that describes one print job: id and name, colour, side and orientation as
 * strings, copy and page counts, paper dimensions and size, the submitting user, the submit time
 * and the elapsed time. Getters and setters pass values straight through with no conversion or
 * checks.
 */
package com.belnonex.printer.driver_rmonitor.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Filled from one .jobinfo JSON object.
 */
public class JobInfo implements Serializable {

	/**
	 * Fixed so that Java serialization of stored JobInfo objects stays compatible when fields are
	 * added; changing it breaks reading older streams.
	 */
	private static final long serialVersionUID = 3407391657268140125L;

	// 作业ID
	private String jobId;
	// 彩色
	private String color;
	// 份数
	private int copies;
	// 作业名称
	private String jobName;
	// 作业状态
	private String jobStatus;
	/**
	 * Taken from the file's Landscape key.
	 */
	private String orientation;
	/**
	 * Taken from the file's User key.
	 */
	private String osUser;
	/**
	 * Width and height are plain ints with no unit fixed here; an unset value reads as 0, which
	 * callers cannot tell apart from a real zero.
	 */
	private int paperHeight;
	private int paperWidth;
	// 已打印页数
	private int printedPages;
	// 总页数
	private int totalPages;
	// 打印机名称
	private String printerName;
	// 单双面
	private String side;
	/**
	 * A free-form size string held apart from paperWidth and paperHeight; no setter keeps the two
	 * in step.
	 */
	private String paperSize;
	// 提交时间
	private Date submittedTime;
	// 耗时
	private Integer elapsedTime;

	public String getJobId() {
		return this.jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getColor() {
		return this.color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getCopies() {
		return this.copies;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	public String getJobName() {
		return this.jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobStatus() {
		return this.jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getOrientation() {
		return this.orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getOsUser() {
		return this.osUser;
	}

	public void setOsUser(String osUser) {
		this.osUser = osUser;
	}

	public int getPaperHeight() {
		return this.paperHeight;
	}

	public void setPaperHeight(int paperHeight) {
		this.paperHeight = paperHeight;
	}

	public int getPaperWidth() {
		return this.paperWidth;
	}

	public void setPaperWidth(int paperWidth) {
		this.paperWidth = paperWidth;
	}

	public int getPrintedPages() {
		return this.printedPages;
	}

	public void setPrintedPages(int printedPages) {
		this.printedPages = printedPages;
	}

	public int getTotalPages() {
		return this.totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public String getPrinterName() {
		return this.printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getSide() {
		return this.side;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public String getPaperSize() {
		return this.paperSize;
	}

	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	/**
	 * Returns the stored Date itself, so a caller that mutates it changes this job's submit time.
	 */
	public Date getSubmittedTime() {
		return this.submittedTime;
	}

	public void setSubmittedTime(Date submittedTime) {
		this.submittedTime = submittedTime;
	}

	/**
	 * Boxed, so unlike the int counts this can be null when no elapsed time was set; unboxing it
	 * into an int without a check throws NullPointerException.
	 */
	public Integer getElapsedTime() {
		return this.elapsedTime;
	}

	public void setElapsedTime(Integer elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

}
