package com.belnonex.webprinter.utils.v1_0_0.c;

import java.util.HashMap;
import java.util.Map;

/**
 * The Chinese names of ink and toner colours, by the lower-case name or abbreviation that printers
 * give them (Epson's "bk", "c", "lc", ...; the Printer MIB's "black", "cyan", ...).
 */
public class ColorNames {

    private static final Map<String, String> names = new HashMap<>();

    static {
        String[][] table = {
                { "黑色", "bk", "black", "k" }, { "照片黑", "pb", "photo black" }, { "粗面黑", "mb", "matte black" },
                { "青色", "c", "cyan" }, { "品红", "m", "magenta" }, { "黄色", "y", "yellow" },
                { "淡青", "lc", "light cyan" }, { "淡品红", "lm", "light magenta", "vlm" },
                { "灰色", "gy", "gray", "grey", "lk" }, { "淡灰", "lgy", "light gray", "llk" },
                { "红色", "r", "red" }, { "橙色", "or", "orange" }, { "绿色", "gr", "green" },
                { "蓝色", "b", "blue" }, { "紫色", "v", "violet" }, { "白色", "w", "white" } };
        for (String[] row : table) {
            for (int i = 1; i < row.length; i++) {
                names.put(row[i], row[0]);
            }
        }
    }

    /**
     * The Chinese name, or null for a name not known.
     */
    public static String get(String name) {
        return names.get(name);
    }
}
