/*
 * Part of the endpoint server's stand-in (see EndpointStandIn); it is not part of the product. The
 * handlers of what the client's main window asks about devices: a device's detail for its print
 * queue, and the shared devices: resolving a share code, checking its key, adding the device to the
 * client (with the alias the code gives it), and cancelling it. The endpoint is the controlling side
 * and the uniman of its shared devices; what each client added is kept in sharedWith(sn) and
 * aliases(sn), which the device query reads.
 */
package stubs.endpoint;

import com.belnonex.webprinter.device.api.v1_0_0.cmd.AddShareDeviceCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.CancelDeviceOnShareControlCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.CancelShareDeviceCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.QueryAllShareDeviceCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.RequestDeviceDetailCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.UpdateAliasCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.ValidShareKeyCommand;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceDetail;
import com.belnonex.webprinter.device.model.v1_0_0.QueryShareCodeResult;
import com.belnonex.webprinter.utils.ObjectBinarySerializer;
import com.belnonex.webprinter.utils.SnCodec;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static stubs.endpoint.EndpointCommands.answer;

final class DeviceCommands {

	private DeviceCommands() {
	}

	static void register(EndpointStandIn endpoint) {
		EndpointData data = endpoint.getData();

		endpoint.handle(RequestDeviceDetailCommand.COMMAND, (from, command) -> {
			EndpointData.Device device = data.device(((RequestDeviceDetailCommand) command).getDeviceName());
			if (device == null) {
				return answer("result", Boolean.FALSE, "reason", "no such device");
			}
			DeviceDetail<Object> detail = new DeviceDetail<>();
			detail.setBaseInfo(EndpointCommands.deviceInfo(data, device));
			StringWriter serialized = new StringWriter();
			ObjectBinarySerializer.getInstance().serialize(detail, serialized);
			return answer("result", Boolean.TRUE, "deviceDetail", serialized.toString());
		});

		endpoint.handle(QueryAllShareDeviceCommand.COMMAND, (from, command) -> {
			List<QueryShareCodeResult> found = new ArrayList<>();
			EndpointData.ShareCode code = shareCode(data, ((QueryAllShareDeviceCommand) command).getShareCode(), null);
			if (code != null) {
				QueryShareCodeResult result = new QueryShareCodeResult();
				result.setControlSn(SnCodec.encode(data.sn));
				result.setDeviceName(code.device);
				result.setDeviceType("printer");
				found.add(result);
			}
			return answer("queryResult", found);
		});

		// The devices ("client sn/device name") whose share key a client typed right, until it adds them.
		Set<String> validated = ConcurrentHashMap.newKeySet();
		endpoint.handle(ValidShareKeyCommand.COMMAND, (from, command) -> {
			ValidShareKeyCommand valid = (ValidShareKeyCommand) command;
			EndpointData.ShareCode code = shareCode(data, valid.getShareCode(), valid.getDeviceName());
			if (code == null || !data.sn.equals(valid.getControlSn()) || !code.key.equals(valid.getShareKey())) {
				return answer("success", Boolean.FALSE);
			}
			validated.add(valid.getConnectSn() + "/" + code.device);
			return answer("success", Boolean.TRUE, "alias", code.alias);
		});

		endpoint.handle(AddShareDeviceCommand.COMMAND, (from, command) -> {
			AddShareDeviceCommand add = (AddShareDeviceCommand) command;
			boolean added = validated.remove(add.getConnectSn() + "/" + add.getDeviceName());
			if (added) {
				endpoint.sharedWith(add.getConnectSn()).add(add.getDeviceName());
			}
			return answer("result", added);
		});

		endpoint.handle(UpdateAliasCommand.COMMAND, (from, command) -> {
			UpdateAliasCommand update = (UpdateAliasCommand) command;
			boolean shared = endpoint.sharedWith(update.getConnectSn()).contains(update.getDeviceName());
			if (shared) {
				endpoint.aliases(update.getConnectSn()).put(update.getDeviceName(), update.getAlias());
			}
			return answer("result", shared);
		});

		endpoint.handle(CancelShareDeviceCommand.COMMAND, (from, command) -> {
			CancelShareDeviceCommand cancel = (CancelShareDeviceCommand) command;
			endpoint.aliases(cancel.getConnectSn()).remove(cancel.getDeviceName());
			return answer("result", endpoint.sharedWith(cancel.getConnectSn()).remove(cancel.getDeviceName()));
		});

		// The controlling side hears that the client no longer uses the device.
		endpoint.handle(CancelDeviceOnShareControlCommand.COMMAND, (from, command) -> {
			CancelDeviceOnShareControlCommand cancel = (CancelDeviceOnShareControlCommand) command;
			return answer("success", !endpoint.sharedWith(cancel.getConnectSn()).contains(cancel.getDeviceName()));
		});
	}

	/** The share code of this code (and, when given, this device), or null. */
	private static EndpointData.ShareCode shareCode(EndpointData data, String code, String device) {
		for (EndpointData.ShareCode shareCode : data.shareCodes) {
			if (shareCode.code.equals(code) && (device == null || shareCode.device.equals(device))) {
				return shareCode;
			}
		}
		return null;
	}
}
