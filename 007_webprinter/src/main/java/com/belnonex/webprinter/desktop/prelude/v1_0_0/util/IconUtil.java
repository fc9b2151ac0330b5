/*
 * Decodes two title icons, a normal one and a gray one, once from Base64 strings in the global
 * environment, and hands them out through one shared instance. The constructor runs when the class
 * loads and calls loadIcon for each key. loadIcon turns the text into a stream with
 * ImageBase64Util and reads it with ImageIO.
 */
package com.belnonex.webprinter.desktop.prelude.v1_0_0.util;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.logging.v1_0_0.api.LogFactory;

import java.awt.SystemTray;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class IconUtil {
    private static Log log = LogFactory.getLog(IconUtil.class);

    private IconUtil() {
        titleIcon = loadIcon("mainframe.logo");
        titleIconGray = loadIcon("mainframe.logo.gray");
    }

    private ImageIcon loadIcon(String propKey) {
        String base64 = GlobalEnvironment.getInstance().get(propKey);
        InputStream is = ImageBase64Util.fromBase64(base64);
        try {
            BufferedImage img = ImageIO.read(is);
            if (SystemTray.isSupported()) log.info("TrayIcon Size " + SystemTray.getSystemTray().getTrayIconSize());
            return new ImageIcon(img);
        } catch (IOException e) {
            log.error("", e);
            // A read failure leaves that icon null, so callers of the getters must allow for null.
            return null;
        }
    }

    private static IconUtil instance = new IconUtil();

    public static IconUtil getInstance() {
        return instance;
    }
    /**
     * Field initializers run before the constructor body whatever their position, so these nulls
     * come first and are then replaced by the loaded icons.
     */
    private ImageIcon titleIcon = null;
    private ImageIcon titleIconGray = null;

    public ImageIcon getTitleIcon() {
        return titleIcon;
    }

    public ImageIcon getTitleIconGray() {
        return titleIconGray;
    }
}
