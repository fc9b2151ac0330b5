/*
 * Moves image data between streams and base64 text. toBase64 reads a whole stream into memory and
 * passes the bytes to BU.toBase64, while fromBase64 wraps the bytes from BU.fromBase64 in an
 * in-memory stream.
 */
package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.desktop.prelude.v1_0_0.util.BU;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageBase64Util {
    private static Log logger = LogFactory.getLog(ImageBase64Util.class);
    
    public static String toBase64(InputStream is) {
        byte[] bytes = readBytes(is);
        return BU.toBase64(bytes);
    }
    
    private static byte[] readBytes(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        int i = -1;
        
        try {
            // Reads one byte per call and leaves the stream open; an IOException is logged and
            // rethrown unchecked.
            while ((i = is.read()) != -1) { 
                baos.write(i);
            }
        } catch (IOException e) {
           logger.error("", e);
           throw new RuntimeException(e);
        }
        
        return baos.toByteArray();
    }
    
    
    public static InputStream fromBase64(String base64) {
        byte[] bytes = BU.fromBase64(base64);
        
        return new ByteArrayInputStream(bytes);
    }
}
