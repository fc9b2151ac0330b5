/*
 * Orders paper configurations by descending weight, then by name in reverse order. A width within
 * 1 of 210 weighs 99999 and any other width -1, plus one if the name contains "ISO" in any case;
 * name and width must be non-null.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0;

import java.util.Comparator;

public class PrintPaperConfigComparator implements Comparator<PrintPaperConfig> {
	@Override
	public int compare(PrintPaperConfig o1, PrintPaperConfig o2) {
		int w1 = getWeight(o1);
		int w2 = getWeight(o2);
		if (w1 == w2) {
			return o2.getName().compareTo(o1.getName());
		}
		return w2 - w1;
	}

	private int getWeight(PrintPaperConfig config) {
		int weight = -1;
		if (eq(config.getWidth(), 210, 1)) {
			weight = 99999;
		}
		String name = config.getName().toUpperCase();
		if (name.indexOf("ISO") != -1) {
			weight++;
		}
		return weight;
	}

	/**
	 * compare two value ,if match return true
	 *
	 * @param d1
	 * @param d2
	 * @return
	 */
	private boolean eq(Double d1, double d2, double off) {
		if (Math.abs(d1 - d2) < off) {
			return true;
		}
		return false;
	}
}
