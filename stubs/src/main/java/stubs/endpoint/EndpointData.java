/*
 * Part of the endpoint server's stand-in (see EndpointStandIn); it is not part of the product. What
 * the endpoint knows before any client comes: its own name, serial number, key and password, the
 * newest client version, the login platforms it offers, its users (with their passwords), its
 * devices and its share codes. Read from a JSON file, by default the one shipped beside this class
 * (endpoint-data.json).
 */
package stubs.endpoint;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class EndpointData {

	/** A user of the endpoint: who the client's bound users are checked against. */
	public static class User {
		public String name;
		public String password;
		public String platformCode;
		public String openId;
		public String userId;
		/** Whether the user leads a department. */
		public boolean leader;

		public PlatformUser toPlatformUser() {
			PlatformUser user = new PlatformUser();
			user.setName(name);
			user.setPlatformCode(platformCode);
			user.setOpenId(openId);
			user.setUserId(userId);
			user.setLeader(leader);
			return user;
		}
	}

	/**
	 * A printer the endpoint offers: to every client, to the clients bound to its owner (an openId), or,
	 * when shared, to the clients that added it by a share code.
	 */
	public static class Device {
		public String name;
		public String alias;
		public String liteToken;
		public String owner;
		public boolean shared;
		/** The roaming printer ("print here, collect anywhere"): the clients make its queue their default. */
		public boolean roaming;
	}

	/** A code that adds a shared device to a client, with the key that the client must type and the alias it gets. */
	public static class ShareCode {
		public String code;
		public String device;
		public String key;
		public String alias;
	}

	public String sn;
	public String name;
	public String key;
	public String password = "";
	public String latestVersion;
	public List<String> platformCodes = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Device> devices = new ArrayList<>();
	public List<ShareCode> shareCodes = new ArrayList<>();

	public static EndpointData read(Reader reader) {
		return new Gson().fromJson(reader, EndpointData.class);
	}

	/** The file at the path, or the shipped endpoint-data.json when the path is null. */
	public static EndpointData load(Path path) throws IOException {
		try (InputStream in = path == null ? EndpointData.class.getResourceAsStream("endpoint-data.json")
				: Files.newInputStream(path)) {
			return read(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/** The endpoint's user of this name, or null. */
	public User user(String name) {
		for (User user : users) {
			if (user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}

	/** The endpoint's device of this name, or null. */
	public Device device(String name) {
		for (Device device : devices) {
			if (device.name.equals(name)) {
				return device;
			}
		}
		return null;
	}

	/** The endpoint's user that a client's bound user stands for (same platform and openId), or null. */
	public User user(PlatformUser bound) {
		for (User user : users) {
			if (user.platformCode.equals(bound.getPlatformCode()) && user.openId.equals(bound.getOpenId())) {
				return user;
			}
		}
		return null;
	}
}
