/*
 * Carries the results of a document analysis, its metadata, per-page measurements and an optional
 * page count, and derives print suggestions from them. suggestPaper and suggestOrientation look
 * only at the first page, so pages must be set and non-empty, while suggestColor scans every page.
 * The two static calcPageCount methods count either the document's pages or the sheets needed for
 * a number of images.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0;

import com.belnonex.webprinter.framework.beans.BeanUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

public class AnalizePdf implements Serializable {
	private static final long serialVersionUID = 5389608034376599854L;

	public AnalizePdf() {
	}

	private String fileName;
	private String mediaFormat;
	private Long fileSize;
	private String author;
	private String creator;
	private String producer;
	private List<AnalizePage> pages;
	private Map<String, Object> customDatas;
	private PrinterConfig generalConfig;
	private Integer pageCount;

	/**
	 * Prefers an explicitly set pageCount, falls back to the size of the pages list, and returns
	 * null when neither is known.
	 */
	public static Integer calcPageCount(AnalizePdf analize) {
		if (analize.pageCount != null) {
			return analize.pageCount;
		}
		if (analize.pages != null) {
			return analize.pages.size();
		}
		return null;
	}

	/**
	 * Rounds up: 7 images at 4 per sheet give 1 plus 1 for the remainder, so 2. A null config or
	 * null pagesPerSheet means one image per page; pagesPerSheet must not be zero, since it
	 * divides.
	 */
	public static int calcPageCount(PrinterConfig config, int imageCount) {
		int ppsFactor = 1;
		if (config != null) {
			Integer pps = config.getPagesPerSheet();
			if (pps != null) {
				ppsFactor = pps;
			}
		}
		int pageCount = imageCount / ppsFactor;
		if (imageCount % ppsFactor != 0) {
			pageCount++;
		}
		return pageCount;
	}

	public Integer getPageCount() {
		return pageCount;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}

	public PrinterConfig getGeneralConfig() {
		return generalConfig;
	}

	public void setGeneralConfig(PrinterConfig generalConfig) {
		this.generalConfig = generalConfig;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getProducer() {
		return producer;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public List<AnalizePage> getPages() {
		return pages;
	}

	public void setPages(List<AnalizePage> pages) {
		this.pages = pages;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMediaFormat() {
		return mediaFormat;
	}

	public void setMediaFormat(String mediaFormat) {
		this.mediaFormat = mediaFormat;
	}

	/**
	 * 推测文档纸张， 依据第1页
	 * 
	 * @return
	 */
	public PrintPaperConfig suggestPaper() {
		AnalizePage firstPage = pages.get(0);
		Class<?> isoClass = MediaSize.ISO.class;
		List<Field> fields = BeanUtil.getFields(isoClass);
		PrintPaperConfig paper = new PrintPaperConfig();
		paper.setTop(firstPage.getTop());
		paper.setLeft(firstPage.getLeft());
		paper.setWidth(firstPage.getWidth());
		paper.setHeight(firstPage.getHeight());
		// The fallback name is width by height rounded to whole numbers, e.g. 210.2 and 297.0 give
		// "210x297"; it is kept when no ISO size matches.
		NumberFormat nf = new DecimalFormat("0");
		String w = nf.format(firstPage.getWidth());
		String h = nf.format(firstPage.getHeight());
		paper.setName(w + "x" + h);
		// Scans the static MediaSize.ISO constants and takes the first whose width and height in
		// millimetres (getX(1000) uses MediaSize.MM) match the first page within 0.0001, renaming
		// the paper after that size's media name.
		for (Field field : fields) {
			if (!Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			Class<?> fieldClass = field.getDeclaringClass();
			if (!MediaSize.ISO.class.isAssignableFrom(fieldClass)) {
				continue;
			}
			try {
				MediaSize size = (MediaSize) field.get(MediaSize.ISO.class);
				float x = size.getX(1000);
				float y = size.getY(1000);
				if (!AnalizePage.eq(firstPage.getWidth(), x, 0.0001) || !AnalizePage.eq(firstPage.getHeight(), y, 0.0001)) {
					continue;
				}
				// the desired is found.
				MediaSizeName name = size.getMediaSizeName();
				// Sizes without a media name are skipped, so a later constant can still match.
				if (name == null) {
					continue;
				}
				String sName = name.toString();
				paper.setName(sName);
				break;
			} catch (IllegalArgumentException | IllegalAccessException e) {
				// A reflection failure is printed and the scan moves on to the next field.
				e.printStackTrace();
			}
		}
		return paper;
	}

	/**
	 * True only when the difference is strictly smaller than the tolerance.
	 */
	static boolean eq(double d1, double d2, double errror) {
		if (Math.abs(d1 - d2) < errror) {
			return true;
		}
		return false;
	}

	/**
	 * 推测打印是否是单色
	 * 
	 * @return
	 */
	public PrinterConfig.Color suggestColor() {
		// Any non-mono page makes the result COLOR; an empty list yields MONOCHROME.
		for (AnalizePage page : pages) {
			if (page.isMonoStyle()) {
				continue;
			}
			// color type
			return PrinterConfig.Color.COLOR;
		}
		return PrinterConfig.Color.MONOCHROME;
	}

	/**
	 * 推测纸张走向，依据第1页
	 * 
	 * @return
	 */
	public PrinterConfig.Orientation suggestOrientation() {
		AnalizePage firstPage = pages.get(0);
		if (firstPage.isLandscape()) {
			return PrinterConfig.Orientation.LANDSCAPE;
		}
		return PrinterConfig.Orientation.PORTRAIT;
	}

	/**
	 * 附加数据
	 * 
	 * @return
	 */
	public Map<String, Object> getCustomDatas() {
		return customDatas;
	}

	public void setCustomDatas(Map<String, Object> customDatas) {
		this.customDatas = customDatas;
	}

	/**
	 * A page counts as mono when its C, M and Y values are pairwise within 0.000001, e.g. 0.2,
	 * 0.2, 0.2 is mono and 0.2, 0.3, 0.2 is not.
	 */
	public static boolean isMonoStyle(AnalizePage page) {
		double c = page.getC();
		double m = page.getM();
		double y = page.getY();
		if (AnalizePdf.eq(c, m, 0.000001) && AnalizePdf.eq(m, y, 0.000001) && AnalizePdf.eq(y, c, 0.000001)) {
			return true;
		}
		return false;
	}
}
