package com.belnonex.webprinter.desktop.prelude.v1_0_0.util;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Runs work on the Swing event thread without checked exceptions.
 */
public class SW {

    public static void invokeLater(Runnable runnable) {
        EventQueue.invokeLater(runnable);
    }

    /**
     * Runs the work on the event thread and waits for it; on the event thread itself it runs at
     * once. A failure of the work is thrown again here.
     */
    public static void invokeAndWait(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
