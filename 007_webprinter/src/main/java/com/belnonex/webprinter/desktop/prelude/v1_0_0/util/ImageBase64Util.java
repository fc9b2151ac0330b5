package com.belnonex.webprinter.desktop.prelude.v1_0_0.util;

import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.logging.v1_0_0.api.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class to convert an inputstream to a base64 string and a base64 string back to an inputstream
 */
public class ImageBase64Util {
    private static Log logger = LogFactory.getLog(ImageBase64Util.class);

    public static String toBase64(InputStream is) {
        byte[] bytes = readBytes(is);
        return BU.toBase64(bytes);
    }

    /**
     * On a read failure this throws an unchecked exception, so a broken stream gives an error,
     * not truncated data. The stream is not closed here.
     */
    private static byte[] readBytes(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int value = -1;
        try {
            while ((value = is.read()) != -1) {
                baos.write(value);
            }
        } catch (IOException e) {
            logger.error("", e);
            throw new RuntimeException(e);
        }
        return baos.toByteArray();
    }

    /**
     * Null input fails inside BU.fromBase64. The returned stream holds the decoded bytes in
     * memory, and closing it has no effect.
     */
    public static InputStream fromBase64(String base64) {
        byte[] bytes = BU.fromBase64(base64);
        return new ByteArrayInputStream(bytes);
    }
}
