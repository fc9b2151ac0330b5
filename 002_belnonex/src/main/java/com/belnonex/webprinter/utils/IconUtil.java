/*
 * Loads the application's icons once, when the class initializes and builds its single instance,
 * and hands them out through getters. The title icon is decoded from base64 text stored under
 * "mainframe.logo" in GlobalEnvironment; the rest are PNG resources read from the classpath by
 * getIcon. A getter returns null for any icon whose load failed.
 */
package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IconUtil {
	private static Log log = LogFactory.getLog(IconUtil.class);
	
	private ImageIcon dingdingIcon;
	
	private ImageIcon feishuIcon;
	private ImageIcon wxworkIcon;
	private ImageIcon weixinIcon;
	
	private IconUtil() {
		// Anything thrown in this block, Error included, is printed and stops it, leaving every
		// icon not yet assigned null. An IOException from getIcon or from the logo read is logged
		// instead, and only that icon is null.
		try {
            String base64 = GlobalEnvironment.getInstance().get("mainframe.logo");

            InputStream is = ImageBase64Util.fromBase64(base64);
            try {
            BufferedImage img = ImageIO.read(is);
            ImageIcon icon = new ImageIcon(img);

				titleIcon = icon;
			} catch (IOException e) {
				log.error("", e);
			}
			
			printButton = getIcon("icons/printbutton.png");	
				
			working1Icon = getIcon("icons/working1.png");
			working2Icon = getIcon("icons/working2.png");
			disconnectedIcon = getIcon("icons/disconnected.png");
			
			successIcon = getIcon("icons/success.png");
			errorIcon = getIcon("icons/error.png");



			dingdingIcon = getIcon("icons/logo-dingding.png");
			
			feishuIcon = getIcon("icons/logo-feishu.png");
			wxworkIcon = getIcon("icons/logo-weixinwork.png");
			weixinIcon = getIcon("icons/icon-weixin.png");
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}
	public ImageIcon getWeixinIcon() {
		return weixinIcon;
	}
	
	public ImageIcon getIcon(String path) {
		// Paths resolve under /com/belnonex/webprinter/utils/, so "icons/success.png" is read from
		// /com/belnonex/webprinter/utils/icons/success.png.
		try (InputStream is = this.getClass().getResourceAsStream("/com/belnonex/webprinter/utils/" + path)) {
			
			
			BufferedImage img = ImageIO.read(is);
			ImageIcon icon = new ImageIcon(img);
			
			return icon;
		} catch (IOException e) {
			log.error("", e);
		}
		
		return null;
	}
	
	/**
	 * Declared after log, so the logger already exists when this initializer runs the constructor.
	 */
	private static IconUtil instance = new IconUtil();
			
	public static IconUtil getInstance() {
		return instance;
	}
	
	private ImageIcon titleIcon = null;
	private ImageIcon printButton;
	
	public ImageIcon getTitleIcon() {
		return titleIcon;
	}
	
	public ImageIcon getDingdingIcon() {
		return dingdingIcon;
	}
	public ImageIcon getFeishuIcon() {
		return feishuIcon;
	}
	public ImageIcon getWxworkIcon() {
		return wxworkIcon;
	}

	private ImageIcon successIcon = null;
	private ImageIcon errorIcon = null;

	private ImageIcon working1Icon;
	private ImageIcon working2Icon;
	private ImageIcon disconnectedIcon;
	
	
	public ImageIcon getSuccessIcon() {
		return successIcon;
	}
	
	public ImageIcon getErrorIcon() {
		return errorIcon;
	}
	
	public ImageIcon getPrintButton() {
		return printButton;
	}
	
	public ImageIcon getWorking1Icon() {
		return working1Icon;
	}
	
	public ImageIcon getWorking2Icon() {
		return working2Icon;
	}
	
	public ImageIcon getDisconnectedIcon() {
		return disconnectedIcon;
	}
}
