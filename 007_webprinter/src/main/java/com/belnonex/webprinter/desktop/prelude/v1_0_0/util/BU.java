/*
 * Converts between binary data and Base64 text with Apache Commons Codec. The byte-array overload
 * of toBase64 and fromBase64 do the codec work, and toBase64(InputStream) reads a whole stream
 * into memory and passes the bytes to the byte-array overload. main runs encode, which reads a
 * fixed local file in full and writes its Base64 text to another fixed file. decode does the
 * reverse for a Base64 literal held in the code and writes the decoded bytes to a file. The only
 * shared state is the logger.
 */
package com.belnonex.webprinter.desktop.prelude.v1_0_0.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Utility class to generate base64 encoded strings as well as convert an inputstream to base64 string
 */
public class BU {
    /**
     * Used only by toBase64(InputStream), to report a failed read.
     */
    private static Log logger = LogFactory.getLog(BU.class);

    /**
     * Convenience method to transform a binary representation of a file to base64 encoded string
     */
    public static String toBase64(byte[] bytes) {
        // Base64 gives four characters for each three input bytes and pads the last group with
        // '=', so the length is 4 * ceil(n / 3); for example, 5 bytes give 8 characters.
        return Base64.encodeBase64String(bytes);
    }

    /**
     * A convenience method to transform base64 to its binary data output
     */
    public static byte[] fromBase64(String s) {
        // getBytes uses the platform default charset, which in common charsets stores the
        // ASCII-only Base64 alphabet as one byte per character; a null argument throws
        // NullPointerException before decoding starts.
        return Base64.decodeBase64(s.getBytes());
    }

    public static void main(String[] args) throws Exception {
        // Any exception from encode, such as a missing input file, propagates out of main and ends
        // the program.
        encode();
    }

    /**
     * Holds the whole file and then the whole encoded string in memory at once, so a 3 MB file
     * needs about 3 MB of bytes plus about 4 million characters of text.
     */
    static void encode() throws Exception {
        File pdfFile = new File("D:\\QQData\\100000\\FileRecv\\S211100V47940058.pdf");
        // The buffer lets the one-byte read calls below be served from memory rather than each
        // going to the file.
        InputStream in = new BufferedInputStream(new FileInputStream(pdfFile));
        int value = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // read returns each byte as an int from 0 to 255 and returns -1 only at end of stream, so
        // a 0xFF byte (255) does not stop the loop.
        while ((value = in.read()) != -1) {
            // write(int) keeps only the low eight bits, which gives back the original byte.
            baos.write(value);
        }
        in.close();
        byte[] bytes = baos.toByteArray();

        String base64 = toBase64(bytes);
        File outFile = new File("C:\\Users\\devuser.DOMAIN\\Desktop\\pd\\base64.txt");
        // FileWriter creates the file or truncates an existing one, and it encodes with the
        // platform default charset; Base64 text is ASCII, so in common charsets the bytes written
        // match the characters.
        FileWriter writer = new FileWriter(outFile);
        writer.write(base64);
        writer.flush();
        writer.close();
    }

    /**
     * Reads the stream to its end without closing it, so the caller still owns the stream and must
     * close it. On an IOException the bytes read so far are discarded, the error is logged, and
     * null is returned instead of an exception, so callers must check for null.
     */
    public static String toBase64(InputStream is) {
        int value = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while ((value = is.read()) != -1) {
                baos.write(value);
            }
            byte[] bytes = baos.toByteArray();
            return toBase64(bytes);
        } catch (IOException e) {
            // The empty message leaves the exception's stack trace as the only detail in the log.
            logger.error("", e);
        }
        return null;
    }

    /**
     * Decodes the Base64 literal below in one call and writes the resulting bytes unchanged to a
     * file, creating the file or truncating an existing one.
     */
    static void decode() throws Exception {
        String base64Str = "AAABAAEAICAAAAEAIACoEAAAFgAAACgAAAAgAAAAQAAAAAEAIAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAZAOEUGQDhfhkA4c8ZAOH3GQDh/xkA4f8ZAOH/GQDh/xkA4f8ZAOH/GQDh/xkA4f8ZAOH/GQDh/xkA4f8ZAOH/GQDh/xkA4f8ZAOH/GQDh/xkA4f8ZAOH/GQDh9xkA4c8ZAOGBGQDhFAAAAAAAAAAAAAAAAAAAAAAAAAAAGQDgThkA4O0ZAOD/GQDg/xkA4P8ZAOD/GQDg/xkA4P8ZAOD/GQDg/xkA4P8ZAOD/GQDg/xkA4P8ZAOD/GQDg/xkA4P8ZAOD/GQDg/xkA4P8ZAOD/GQDg/xkA4P8ZAOD/GQDg/xkA4P8ZAODtGQDgUAAAAAAAAAAAAAAAABgB4E4YAeD7GAHg/xgB4P8YAeD/GAHg/xgB4P8ZAuD/GgLg/xoD4P8aA+D/GwPg/xsE4P8bBOD/GwTg/xsE4P8bBOD/GwTg/xsD4P8aA+D/GgPg/xoC4P8ZAuD/GAHg/xgB4P8YAeD/GAHg/xgB4P8YAeD9GAHgUAAAAAAYAd8UGAHf7RgB3/8YAd//GAHf/xkC3/8bBN//GwTf/xsF3/8bBd//GwXf/xsF3/9PPeb/KhXh/xsF3/8bBd//GwXf/xsF3/8bBd//GwXf/xsF3/8bBd//GwXf/xsF3/8bBd//GwTf/xkD3/8mEOH/h3vu/xgB3/8YAd/vGAHfFltL6IFUQ+f/Pivk/xoE3v8cBt7/gnbt/2BQ6P8cBt7/Sjjl/25g6v8cBt7/HAbe/1hI5/9YR+f/HAbe/xwG3v8qFeD/gXTt/xwG3v8cBt7/HAbe/zMf4v8cBt7/HAbe/xwG3v8cBt7/HAbe/y0Y4f9gUOj/f3Lt/xwG3/8YAd6DTz7lzxoE3f9YSOb/HQfd/x0H3f9YSeb/WEnm/yEM3v9sXun/YlPn/x0H3f8vG+D/aFro/1hI5v8dB93/Pizi/y0Z4P+EeOz/Lhrg/zkn4f9dTuf/WEnm/x0H3f9JOOT/aFro/yYS3/8vG+D/dWnq/ykV3/9GNOP/QS/j/xgC3tEZBdz3HAjc/21g6P8oFd7/HAjc/1hJ5f9oW+j/LRvf/04+5P9hU+b/Pi3h/xwI3P9YSeX/V0jl/z4t4f8cCNz/LRre/4N47P8eCtz/OCXg/4Z77P91aOn/Pi3h/7qz8/+LgOz/RDPi/x8K3P9ZSuX/HAjc/xwI3P9MO+P/VEXl+RwI2v8cCNr/WErk/x0I2v8/LuD/WErk/25h5/9ZSuT/cmbo/19Q5f8jD9v/HQja/2pf5v9dUOT/HQja/y4b3f8+LeD/hHnr/z4t4P82Jd7/Py7g/1ZH5P9jVeb/zMf1/4qA6/9ENOH/Py7g/1hJ5P8dCdr/HQna/x0J2v8cCdr/IA3Z/zYm3P9rX+X/Nibc/zcm3P9rX+X/Nybc/zcm3P83Jt3/bWDm/0Y23/8jENn/gnjp/2NW5P8cCdj/HAnY/ywb2/9yZuf/XE7j/2FU5P8rGdv/HAnY/xwJ2P+4svD/eG3m/yIP2f8cCdj/V0ni/xwJ2P8cCdj/HAnY/xwJ2P85Ktv/3930/9/d9f/f3fT/3930/9/d9f/f3fT/3930/+Ti9f/w7/f/jo7o/97b9f/b2fX/Y1fi/z4w3P8bCtb/LBzZ/0Y43v8bCdb/GwnW/xsJ1v8bCdb/GwnW/7ax7v9zaeT/Oyzc/xwL1v9WSeH/GwnW/xsJ1v8bCdb/GwnW/xoJ1P8aCdT/GgnU/xwM1P8aCdT/GgnU/xoJ1P8aCdT/RTfb/+zs9f91deH/0s/x/9LP8f/Dv/H/t7Lv/7Gu7f9hWOH/LR3X/xoJ1P8aCdT/GgnU/xoJ1P8aCdT/tbDs/3Rq4v9bT+D/LyDY/zor2v8aCdT/GgnU/xoJ1P8aCdT/GQnS/xwM0v8gENP/Oizb/xgI1P8ZCdL/LyHV/1dM3P9EN9j/6+rz/0NA1//Myu7/0M3v/9DN7//Qzu//k5Xk/1VL2/9TR9v/U0fb/1NH2/9KPtr/GQnS/xkJ0v+zr+v/cWjg/yQV1P8+Mdn/UUXb/yAR0/8ZCdL/GQnS/xkJ0v8WB9P/GAnP/ywf0/9PRdj/MSTT/xwN0P9eU9v/397w/0I21v/p6PL/GgzQ/15e2v+ztOj/vr/r/4+S4v9AOdX/9PT0/7m16v+5ter/xcLs/9TS7v8XCM//FwjP/7Kt6f9wZ97/FwjP/xcIz//u7vP/NCbU/xcIz/8XCM//FgfS/xQG1/8VB9L/PTHT/2Na2f8bDs7/FgjN/11T2f/e3e//QTbV/+jn8f8WCM3/FwnO/yAVz/8kG8//Gg3O/y0g0f/y8vL/FwnO/xYIzf9DONX/09Ht/xYIzf8WCM3/sa3n/25m3P8WCM3/FgjN/+3s8f8yJtL/FgjN/xYH0v8UBtf/FAbW/xQG1v8UBtT/NCnT/ykdz/8UB8z/W1LY/93c7v8/NdP/5+bw/xQHzP8UB8z/FAfM/xQHzP8UB8z/Kx/Q//Ly8v8VCMz/FAfM/0I40//S0Oz/FAfM/xQHzP+wrOb/bWXb/xQHzP8UB8z/7Ovx/zEl0/8UBtT/FAbW/xQG1v8UB9b/FAfW/xQH1v89Mtz/KB3X/xQHz/9aUtf/3Nvt/z810v/m5e//FAfK/xQHyv+emuL/qqbk/xQHyv8qH87/8fHx/xQIyv8UB8r/QTfS/9HP6/8UB8r/FAfK/6+r5f9sZdn/FAfL/xQHz//29fv/Mibb/xQH1v8UB9b/FAfW/xMH1f8TB9X/IRbX/0Q73P8rINj/EwfV/15W4v/m5fj/PzbX/+rq8/8SB8v/EgfJ/5+b4f+qp+T/EgfJ/ykfzf/w8PD/EwjJ/xIHyf9AN9H/0M/r/xIHy/8SB83/tLHs/3Bo4/8TB9T/EwfV//j4/f8xJ9r/EwfV/xMH1f8TB9X/EwjU/xUK1P80K9n/PjXb/0Q83P8TCNT/Xlfh/+no+/9BONz/8/P8/xMI1P8TCNT/qKTu/7Ow7/8SCNH/KiHV//v7+/8TCNH/EgjS/0M62//d2/j/EwjU/xMI1P+4tfL/cWvl/xMI1P8TCNT/+Pj9/zEn2f8TCNT/EwjU/xMI1P8SCNP/EgjT/yUb1v8hF9X/EgjT/xII0/9eV+H/6ej6/0A42//z8/z/EgjT/xII0/+ppe//tbHx/xII0/8rIdf//////xMJ0/8SCNP/Qzvc/93b+P8SCNP/EgjT/7i18f9xa+T/EgjT/xII0//4+P3/MSjY/xII0/8SCNP/EgjT/xIJ0v8SCdL/EgnS/xIJ0v8SCdL/EgnS/11X4P/p6Pr/QDjb//Pz/P8SCdL/EgnS/6il7v+0svH/EgnS/yoi1v//////EgnS/xIJ0v9CO9v/3dv4/xIJ0v8SCdL/uLXx/3Fr5P8SCdL/EgnS//j4/f8wKNj/EgnS/xIJ0v8SCdL/EgnR/xIJ0f8SCdH/EgnR/xIJ0f8SCdH/XVjg/+no+v9AOdr/8/P8/xIJ0f8SCdH/qKXu/7Sy8P8SCdH/KiLW//////8SCtH/EgnR/0I82v/d2/j/EgnR/xIJ0f+4tfH/cWvj/xIJ0f8SCdH/+Pj9/zAp1/8SCdH/EgnR/xIJ0f8RCtD/EQrQ/xEK0P8RCtD/EQrQ/xEK0P9dWN//6ej6/z852f/7+/7/zcv1/83L9f/t7Pv/tLLw/xEK0P8pI9X//////xIK0P8RCtD/Qjza/+7t+/+Lh+j/i4fo/9zb+P+5t/H/i4fo/4uH6P/8+/7/LynW/xEK0P8RCtD/EQrQ/xEKz/8RCs//EQrP/xEKz/8RCs//EQrP/11Y3v/p6Pr/PzrZ//b2/f9bV97/W1fe/1tX3v9DPtn/EQrP/ykj1P//////EQvQ/xEKz/8iHNP/ZWHg/2Vh4P9lYeD/0dD1/6Kg7P9lYeD/ZWHg/2Vh4P8bFdL/EQrP/xEKz/8RCs//EAvP/xALz/8QC8//EAvP/xALz/8QC8//XVne/+no+v8/Otj/8/P8/xALz/8QC8//EAvP/xALz/8QC8//KSTT//////8RC8//EAvP/xALz/8QC8//EAvP/xALz/+4tvD/cGzi/xALz/8QC8//EAvP/xALz/8QC8//EAvP/xALz/8QC87/EAvO/xMPzv8jINL/IyDS/yMg0v9pZ+D/6ur6/05L2//09Pz/IyDS/yMg0v8jINL/IyDS/yMg0v86Ntb//////yQg0v8jINL/IyDS/yMg0v8jINL/IyDS/7288f97eeT/IyDS/yMg0v8jINL/IyDS/x8b0f8QC87/EAvO/xAMzfcQDM3/LyzU/7y78f+8u/H/vLvx/9HQ9f/4+P3/vLvx/7++8f+8u/H/vLvx/7y78f+8u/H/vLvx/8PC8v//////vLvx/7y78f+8u/H/vLvx/7y78f+8u/H/vr3x/7288f+8u/H/vLvx/7y78f+8u/H/lpTp/xAMzf8QDM35DwzNzw8Mzf8PDM3/DwzN/w8Mzf8PDM3/XFrd/+no+v8aF8//PjvW/z471v8+O9b/PjvW/z471v8XE87/KCXS//////8QDc3/DwzN/w8Mzf8PDM3/KifS/z471v8+O9b/PjvW/z471v8tKdP/DwzN/w8Mzf8PDM3/DwzN/w8MzdEPDcx+Dw3M/w8NzP8PDcz/Dw3M/w8NzP9bWtz/6Oj6/z071f/e3fj/3t34/97d+P/e3fj/3t34/y4t0v8nJdH//////w8NzP8PDcz/Dw3M/w8NzP+FhOX/3t34/97d+P/e3fj/3t34/4+O5/8PDcz/Dw3M/w8NzP8PDcz/Dw3Mgw8NzBQPDcvtDw3L/w8Ny/8PDcv/Dw3L/0E/1v+ener/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/x8dz/+vru3/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny+8PDcwWAAAAAA8Ny04PDcv7Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv/Dw3L/w8Ny/8PDcv9Dw3LUAAAAAAAAAAAAAAAAA8Oy04ODsrtDg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K7Q8Oy1AAAAAAAAAAAAAAAAAAAAAAAAAAAA4OyhQODsp+Dg7Kzw4OyvcODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr/Dg7K/w4Oyv8ODsr3Dg7Kzw4OyoEODsoUAAAAAAAAAAAAAAAA+AAAD+AAAAfAAAADgAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAgAAAAIAAAAHAAAAD4AAAB/gAAA8=";
        byte[] bytes = fromBase64(base64Str);
        File copy = new File("C:\\Users\\devuser\\Desktop\\webprinter.ico");
        FileOutputStream fos = new FileOutputStream(copy);
        // One write call stores the whole decoded array with no charset involved, so the file
        // holds exactly the decoded bytes.
        fos.write(bytes);
        fos.flush();
        fos.close();
    }
}
