/*
 * Describes the paper used for output: requested and actual duplex, the page size and two colour
 * flags. Nothing here derives one value from another, so the requested duplex setting and the
 * duplex actually used must each be set by the caller.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

/**
 * 输出的纸张(格式)
 */
public class OutputPaper implements Serializable {
    private static final long serialVersionUID = 8552998523692739083L;
    /**
     * 设置使用的双面
     */
    private boolean configuredDuplex;
    /**
     * 实际使用的双面
     */
    private boolean actualDuplex;
    /**
     * 纸张宽度
     */
    private int width;
    /**
     * 纸张高度
     */
    private int height;
    /**
     * Both start false. Their accessors keep the field's lowercase first letter, giving isaColor,
     * setaColor, isbColor and setbColor.
     */
    private boolean aColor = false;
    private boolean bColor = false;

    public boolean isConfiguredDuplex() {
        return configuredDuplex;
    }

    public void setConfiguredDuplex(boolean configuredDuplex) {
        this.configuredDuplex = configuredDuplex;
    }

    public boolean isActualDuplex() {
        return actualDuplex;
    }

    public void setActualDuplex(boolean actualDuplex) {
        this.actualDuplex = actualDuplex;
    }

    /**
     * No unit is fixed here, and nothing stops zero or negative values; zero is the default for
     * both width and height.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isaColor() {
        return aColor;
    }

    public void setaColor(boolean aColor) {
        this.aColor = aColor;
    }

    public boolean isbColor() {
        return bColor;
    }

    public void setbColor(boolean bColor) {
        this.bColor = bColor;
    }
}
