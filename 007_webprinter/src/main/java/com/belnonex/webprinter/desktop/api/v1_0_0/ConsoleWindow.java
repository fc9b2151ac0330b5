package com.belnonex.webprinter.desktop.api.v1_0_0;

import com.belnonex.webprinter.utils.Ordered;

/**
 * Implementations are Ordered; openConsole returns whether this one actually opened a console.
 */
public interface ConsoleWindow extends Ordered {

    /**
     *
     * @return - true if the console window has been opened, false otherwise
     */
    public boolean openConsole(String logFileName);
}
