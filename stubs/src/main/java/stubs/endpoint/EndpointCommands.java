/*
 * Part of the endpoint server's stand-in (see EndpointStandIn); it is not part of the product. The
 * handlers of the commands that the desktop client sends as it starts, connects and shows its login
 * or main window: the login, its login platforms, its devices, the newest version, its uniman and
 * controller, ping and heartbeat. Each answer is worked out from the stand-in's data and from the
 * request.
 */
package stubs.endpoint;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.QueryDeviceLiteTokenCommand;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceInfo;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceType;
import com.belnonex.webprinter.device.model.v1_0_0.EndpointDeviceInfo;
import com.belnonex.webprinter.uniman.model.v1_0_0.cmd.ClientInquiryUnimanCommand;
import com.belnonex.webprinter.upgrade.api.v1_0_0.UpgradeInfo;
import com.belnonex.webprinter.upgrade.api.v1_0_0.cmd.InquiryLastVersionCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.ControllerNode;
import com.belnonex.webprinter.wdr.model.v1_0_0.ServerInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.UnimanServerInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.HeartbeatCommond;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.LoginCmd;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.PingCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.RequestCorpUnimanServerCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.lite.RequestLoginPlatformCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EndpointCommands {

	private EndpointCommands() {
	}

	static void register(EndpointStandIn endpoint) {
		EndpointData data = endpoint.getData();

		endpoint.handle(LoginCmd.COMMAND, (from, command) -> {
			LoginCmd login = (LoginCmd) command;
			if (login.getSn() == null || login.getSn().isEmpty()) {
				throw new IllegalArgumentException("a login needs the client's serial number");
			}
			return answer("sn", data.sn, "name", data.name);
		});

		endpoint.handle(RequestLoginPlatformCommand.COMMAND, (from, command) -> answer("platformCodes", new ArrayList<>(data.platformCodes)));

		endpoint.handle(QueryDeviceLiteTokenCommand.COMMAND, (from, command) -> {
			QueryDeviceLiteTokenCommand query = (QueryDeviceLiteTokenCommand) command;
			List<String> owners = new ArrayList<>();
			for (EndpointData.User user : known(data, query.getPlatformUsers())) {
				owners.add(user.openId);
			}
			List<DeviceInfo> added = new ArrayList<>();
			List<DeviceInfo> shared = new ArrayList<>();
			for (EndpointData.Device device : data.devices) {
				if (device.shared) {
					if (endpoint.sharedWith(query.getClientSn()).contains(device.name)) {
						DeviceInfo info = deviceInfo(data, device);
						info.setAlias(endpoint.aliases(query.getClientSn()).getOrDefault(device.name, device.alias));
						shared.add(info);
					}
				} else if (device.owner == null || owners.contains(device.owner)) {
					added.add(deviceInfo(data, device));
				}
			}
			EndpointDeviceInfo result = new EndpointDeviceInfo();
			result.setAddDeviceList(added);
			result.setShareDeviceList(shared);
			result.setDeviceAlias(new ArrayList<>());
			Map<String, Object> answer = answer("result", result, "enablePhantom", Boolean.FALSE);
			for (EndpointData.Device device : data.devices) {
				if (device.roaming) {
					answer.put("打印漫游，先打后取", device.name);
					answer.put("ROAMING_PRINTER_AS_DEFAULT", "1");
				}
			}
			return answer;
		});

		endpoint.handle(InquiryLastVersionCommand.COMMAND, (from, command) -> {
			String version = ((InquiryLastVersionCommand) command).getClientVersion();
			if (version != null && compareVersions(data.latestVersion, version) <= 0) {
				return answer();
			}
			UpgradeInfo upgrade = new UpgradeInfo();
			upgrade.setNewVersion(data.latestVersion);
			return answer("version", upgrade);
		});

		// This endpoint is the uniman and the controller of the users it knows.
		endpoint.handle(ClientInquiryUnimanCommand.COMMAND, (from, command) -> {
			if (known(data, ((ClientInquiryUnimanCommand) command).getUsers()).isEmpty()) {
				return answer("success", Boolean.FALSE);
			}
			ControllerNode controller = new ControllerNode();
			controller.setControllerSn(data.sn);
			return answer("success", Boolean.TRUE, "controller", controller);
		});

		endpoint.handle(RequestCorpUnimanServerCommand.COMMAND, (from, command) -> {
			if (known(data, ((RequestCorpUnimanServerCommand) command).getUsers()).isEmpty()) {
				return answer("success", Boolean.FALSE);
			}
			ServerInfo server = new ServerInfo();
			server.setSn(data.sn);
			server.setIpAddress(List.of(from.getSession().getLocalAddress().getAddress().getHostAddress()));
			UnimanServerInfo uniman = new UnimanServerInfo();
			uniman.setRegion(data.name);
			uniman.setSegments(new ArrayList<>());
			uniman.setServers(new ArrayList<>(List.of(server)));
			return answer("success", Boolean.TRUE, "result", new ArrayList<>(List.of(uniman)));
		});

		endpoint.handle(PingCommand.COMMAND, (from, command) -> answer("success", Boolean.TRUE));

		endpoint.handle(HeartbeatCommond.COMMAND, (from, command) -> answer("success",
				from.getLogin().getSn().equals(((HeartbeatCommond) command).getClientSn())));
	}

	/** The endpoint's users among a client's bound users. */
	static List<EndpointData.User> known(EndpointData data, List<PlatformUser> bound) {
		List<EndpointData.User> users = new ArrayList<>();
		if (bound != null) {
			for (PlatformUser user : bound) {
				EndpointData.User known = data.user(user);
				if (known != null) {
					users.add(known);
				}
			}
		}
		return users;
	}

	static DeviceInfo deviceInfo(EndpointData data, EndpointData.Device device) {
		DeviceInfo info = new DeviceInfo();
		info.setName(device.name);
		info.setAlias(device.alias);
		info.setLiteToken(device.liteToken);
		info.setControlSn(data.sn);
		DeviceType type = new DeviceType();
		type.setType("printer");
		info.setType(type);
		info.setStatus(1);
		info.setSharing(device.shared);
		info.setDeletable(device.shared);
		return info;
	}

	/** Compares dotted versions number by number: "1.0.10" is newer than "1.0.9". */
	static int compareVersions(String a, String b) {
		String[] as = a.split("\\."), bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? Integer.parseInt(as[i]) : 0, y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	static Map<String, Object> answer(Object... keysAndValues) {
		Map<String, Object> data = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return data;
	}
}
