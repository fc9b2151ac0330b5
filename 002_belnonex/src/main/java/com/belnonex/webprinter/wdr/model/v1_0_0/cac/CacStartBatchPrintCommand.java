/*
 * Starts a batch print, carrying the batch uuid, the device names for normal and booklet printing,
 * title-line settings, a font and the directory analysis for the batch. It only holds data; the
 * constructor sets the fixed command name, and every field stays null or 0 until its setter is
 * called.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cac;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class CacStartBatchPrintCommand extends AbstractCommand {

	private static final long serialVersionUID = 2222829566319054590L;

	public static final String COMMAND = "CAC_START_BATCH_PRINT";

	/**
	 * 批量打印对应的uuid
	 */
	private String uuid;

	/**
	 * 普通打印机设备名
	 */
	private String normalPrinter;

	/**
	 * 小册子打印设备名
	 */
	private String bookletPrinter;
	
	/**
	 * 第几行开始为标题行
	 */
	private int titleStartLine;

	/**
	 * 标题行最多几行
	 */
	private int titleMaxLines;

	/**
	 * 字体
	 */
	private String font;

	/**
	 * 批量打印的文件的分析结果
	 */
	private DirAnalize analize;

	/**
	 * titleStartLine and titleMaxLines are plain ints, so an unset value reads as 0 rather than
	 * absent.
	 */
	public int getTitleStartLine() {
		return titleStartLine;
	}

	public void setTitleStartLine(int titleStartLine) {
		this.titleStartLine = titleStartLine;
	}

	public int getTitleMaxLines() {
		return titleMaxLines;
	}

	public void setTitleMaxLines(int titleMaxLines) {
		this.titleMaxLines = titleMaxLines;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	/**
	 * The analysis may be null, and inside it a null docs list counts as zero documents.
	 */
	public DirAnalize getAnalize() {
		return analize;
	}

	public void setAnalize(DirAnalize analize) {
		this.analize = analize;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getNormalPrinter() {
		return normalPrinter;
	}

	public void setNormalPrinter(String normalPrinter) {
		this.normalPrinter = normalPrinter;
	}

	public String getBookletPrinter() {
		return bookletPrinter;
	}

	public void setBookletPrinter(String bookletPrinter) {
		this.bookletPrinter = bookletPrinter;
	}

	public CacStartBatchPrintCommand() {
		super(COMMAND);
	}

}
