/*
 * Renders text as a QR code image with ZXing, UTF-8 encoded and with a one-module margin, and
 * optionally draws a logo over its centre.
 */
package com.belnonex.webprinter.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class ZXingUtils {

	/**
	 * A QR code of the text in the given size, with the logo, when there is one, in its middle.
	 */
	public static BufferedImage generate(String text, Image logo, int width, int height) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BufferedImage image;
		try {
			image = MatrixToImageWriter.toBufferedImage(
					new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints));
		} catch (WriterException e) {
			throw new IllegalArgumentException("Cannot encode " + text, e);
		}
		if (logo != null) {
			Graphics2D g = image.createGraphics();
			// The logo fills the middle fifth of each side, drawn over the code's modules. For a
			// 300 by 300 image it is drawn at 120,120 with a size of 60 by 60.
			g.drawImage(logo, width * 2 / 5, height * 2 / 5, width / 5, height / 5, null);
			g.dispose();
		}
		return image;
	}
}
