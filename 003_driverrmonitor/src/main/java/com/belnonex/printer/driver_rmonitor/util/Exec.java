/*
 * Runs external command lines through Runtime.exec and drains their output on background threads,
 * so the child does not stall on a full pipe. Each method starts one thread for stdout and one for
 * stderr, both decoding with GBK and logging each line. execWithStderr waits for the process and
 * the stderr reader, then returns the collected stderr text. The exec overloads wait up to a
 * timeout in seconds and return the exit code, and the shorter overloads fill in defaults before
 * delegating to the three-argument one.
 */
package com.belnonex.printer.driver_rmonitor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Exec {

    private static final Logger logger = LogManager.getLogger(Exec.class);

    /**
     * Only stderr is returned, each line ending in "\n", so stderr lines "a" and "b" give
     * "a\nb\n"; stdout is only logged. Returns null if the command cannot start or the wait is
     * interrupted.
     */
    public static String execWithStderr(String command) {
        try {
            long start = System.currentTimeMillis();
            final Process p = Runtime.getRuntime().exec(command);
            // Appended to by the stderr thread and read only after that thread is joined.
            final StringBuffer buf = new StringBuffer();
            // Stdout is read on its own thread so the child can keep writing while waitFor blocks;
            // this thread is never joined.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String encoding = "GBK";
                        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(),encoding));
                        String line = null;
                        while ((line = r.readLine()) != null) {
                            if (logger.isInfoEnabled())
                                logger.info(line);
                        }
                    } catch (IOException e) {
                        logger.error("", e);
                    }
                }
            }.start();
            Thread errReader = new Thread() {
                @Override
                public void run() {
                    try {
                        String encoding = "GBK";
                        BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream(),encoding));
                        String line = null;
                        while ((line = r.readLine()) != null) {
                            buf.append(line).append("\n");
                            logger.warn(line);
                        }
                    } catch (IOException e) {
                        logger.error("", e);
                    }
                }
            };
            errReader.start();
            p.waitFor();
            // Joining after waitFor means stderr has been read to end-of-stream before buf is
            // turned into the result.
            errReader.join();
            long end = System.currentTimeMillis();
            logger.info("Taken " + (end - start) + " ms");
            return buf.toString();
        } catch (IOException | InterruptedException e) {
            logger.error("", e);
            return null;
        }
    }

    public static int exec(final String command) {
        return exec(command, 300); // 5 minutes
    }

    /**
     * The timeout is in seconds; an empty environment array is passed on rather than null.
     */
    public static int exec(final String command, final int timeout) {
        return exec(command, timeout,
                new String[0]);
    }

    /**
     * Each envp entry is a name=value string handed straight to Runtime.exec.
     */
    public static int exec(final String command, final int timeout, String[] envp) {
        try {
            long start = System.currentTimeMillis();
            final Process p = Runtime.getRuntime().exec(command, envp);
            new Thread() {
                @Override
                public void run() {
                    try {
                        String encoding = "GBK";
                        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), encoding));
                        String line = null;
                        while ((line = r.readLine()) != null) {
                            if (logger.isInfoEnabled()) {
                                System.out.println(line);
                                logger.info(line);
                            }
                        }
                    } catch (IOException e) {
                        logger.error("", e);
                    }
                }
            }.start();
            // Stderr lines are echoed to System.err and logged at warn level but not collected.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String encoding = "GBK";
                        BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream(), encoding));
                        String line = null;
                        while ((line = r.readLine()) != null) {
                            System.err.println(line);
                            logger.warn(line);
                        }
                    } catch (IOException e) {
                        logger.error("", e);
                    }
                }
            }.start();
            // Returns when the child exits or the timeout elapses, whichever comes first.
            p.waitFor(timeout, TimeUnit.SECONDS);
            long end = System.currentTimeMillis();
            logger.info("Taken " + (end - start) + " ms");
            return p.exitValue();
        } catch (IOException | InterruptedException e) {
            logger.error("", e);
            // Marks that the command could not be started or the wait was interrupted.
            return -999;
        }
    }
}
