/*
 * Holds one page's measures and colour coverage as plain doubles, each 0.0 until set. It derives
 * its orientation from width and height, and forwards the mono test and double comparison to
 * AnalizePdf.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0;

import java.io.Serializable;

/**
 * One analysed page: its size and margins in millimetres and its cyan, magenta and yellow coverage.
 */
public class AnalizePage implements Serializable {

	private static final long serialVersionUID = 430790317749192373L;

	private double width;
	private double height;
	private double left;
	private double top;
	private double c;
	private double m;
	private double y;

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getLeft() {
		return left;
	}

	public void setLeft(double left) {
		this.left = left;
	}

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public double getC() {
		return c;
	}

	public void setC(double c) {
		this.c = c;
	}

	public double getM() {
		return m;
	}

	public void setM(double m) {
		this.m = m;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	/**
	 * Equal width and height count as portrait: a 210 × 210 page returns false, and a 297 × 210
	 * page returns true.
	 */
	public boolean isLandscape() {
		return width > height;
	}

	/**
	 * Delegates to AnalizePdf with this page, so the rule lives in one place.
	 */
	public boolean isMonoStyle() {
		return AnalizePdf.isMonoStyle(this);
	}

	/**
	 * Package-private and forwarded to AnalizePdf.eq, so comparisons made through a page follow
	 * AnalizePdf's own rule.
	 */
	static boolean eq(double d1, double d2, double error) {
		return AnalizePdf.eq(d1, d2, error);
	}
}
