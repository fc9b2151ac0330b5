package com.belnonex.webprinter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.util.Locale;
import java.util.Properties;

/**
 * Facts about the operating system this program runs on.
 */
public class OSUtil {

	private static final String OS_NAME = System.getProperty("os.name", "");

	public static boolean isWindows() {
		return OS_NAME.toLowerCase(Locale.ROOT).startsWith("windows");
	}

	public static boolean isLinux() {
		return OS_NAME.toLowerCase(Locale.ROOT).startsWith("linux");
	}

	public static boolean isMacOSX() {
		return OS_NAME.toLowerCase(Locale.ROOT).startsWith("mac");
	}

	public static String getHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	/**
	 * The system's own name with its version, e.g. "Windows 10 10.0" or "Linux 6.1.0".
	 */
	public static String getOSName() {
		return OS_NAME + " " + System.getProperty("os.version", "");
	}

	public static String getOSUserName() {
		return System.getProperty("user.name");
	}

	/**
	 * "windows", "linux", "macosx" or, for another system, its name in lower case without spaces.
	 */
	public static String getStandardOsName() {
		if (isWindows()) {
			return "windows";
		}
		if (isLinux()) {
			return "linux";
		}
		if (isMacOSX()) {
			return "macosx";
		}
		return OS_NAME.toLowerCase(Locale.ROOT).replace(" ", "");
	}

	/**
	 * "x86", "x86_64", "arm64" or the JVM's own name for another architecture.
	 */
	public static String getStandardOsArch() {
		String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
		switch (arch) {
		case "x86":
		case "i386":
		case "i486":
		case "i586":
		case "i686":
			return "x86";
		case "amd64":
		case "x86_64":
			return "x86_64";
		case "aarch64":
		case "arm64":
			return "arm64";
		default:
			return arch;
		}
	}

	/**
	 * The distribution's id on Linux (ID in /etc/os-release, e.g. "debian"), else the maker of the
	 * system ("microsoft", "apple").
	 */
	public static String getStandardOsVendor() {
		if (isWindows()) {
			return "microsoft";
		}
		if (isMacOSX()) {
			return "apple";
		}
		File release = new File("/etc/os-release");
		if (release.isFile()) {
			try (Reader r = new InputStreamReader(new FileInputStream(release), "UTF-8")) {
				Properties p = new Properties();
				p.load(r);
				String id = p.getProperty("ID");
				if (id != null) {
					return id.replace("\"", "");
				}
			} catch (IOException e) {
				// unknown vendor
			}
		}
		return "unknown";
	}
}
