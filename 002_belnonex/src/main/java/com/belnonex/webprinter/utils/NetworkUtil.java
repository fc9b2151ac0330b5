package com.belnonex.webprinter.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkUtil {

	/**
	 * The IPv4 addresses of the interfaces that are up, loopback excluded, e.g. ["192.168.1.20"]; the
	 * loopback's (["127.0.0.1"]) on a machine with no other, as its callers take the first address.
	 */
	public static List<String> getLocalIpAddress() throws SocketException {
		List<String> list = new ArrayList<String>();
		List<String> loopback = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!ni.isUp()) {
				continue;
			}
			for (InetAddress address : Collections.list(ni.getInetAddresses())) {
				if (address instanceof Inet4Address) {
					(ni.isLoopback() ? loopback : list).add(address.getHostAddress());
				}
			}
		}
		return list.isEmpty() ? loopback : list;
	}
}
