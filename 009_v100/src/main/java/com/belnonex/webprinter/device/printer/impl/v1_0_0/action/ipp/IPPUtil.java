/*
 * Tells whether a host accepts a TCP connection on a port within three seconds, closing the socket
 * at once.
 */
package com.belnonex.webprinter.device.printer.impl.v1_0_0.action.ipp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IPPUtil {

    private static final int TIMEOUT = 3000;

    /**
     * Whether a TCP connection to the port opens within 3 seconds.
     */
    public static boolean testPort(String ip, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), TIMEOUT);
            return true;
        } catch (IOException e) {
            // Refusal, timeout and an unknown host all arrive as IOException, so each reads as
            // false.
            return false;
        }
    }
}
