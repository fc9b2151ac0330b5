/*
 * Part of the endpoint server's stand-in (see EndpointStandIn); it is not part of the product. The
 * handlers of what the client's login window and menus ask about users: the local (and LDAP) login
 * checked against the stand-in's users and passwords, and the OAuth2 ticket of a bound user for the
 * scan inbox. And the server's pushes about users and devices, made from the words typed after their
 * name on the console:
 *   push REMOTE_BIND_CLIENT_AND_PUSER USER [REQID]     binds the user to the clients
 *   push REMOTE_BIND_QRCODE_SCANNED USER [bound]       the user scanned the QR code (and bound it)
 *   push REMOTE_UNBIND_CLIENT_AND_PUSER USER           unbinds the user
 *   push REMOTE_QRY_MANAGABLE_DEVICES [USER...]        asks for the devices the users may manage
 */
package stubs.endpoint;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.device.model.v1_0_0.remote.RemoteQueryManagableDevicesCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.RequestLocalLoginCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.platform.RequestOauth2TicketCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteBindClientWithUserCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteBindQrodeScannedCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteUnbindClientWithUserCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class UserCommands {

	private UserCommands() {
	}

	static void register(EndpointStandIn endpoint) {
		EndpointData data = endpoint.getData();

		endpoint.handle(RequestLocalLoginCommand.COMMAND, (from, command) -> {
			RequestLocalLoginCommand login = (RequestLocalLoginCommand) command;
			EndpointData.User user = data.user(String.valueOf(login.getUsername()));
			if (user == null || user.password == null || !user.password.equals(login.getPassword())) {
				throw new IllegalArgumentException("wrong user name or password");
			}
			return EndpointCommands.answer("userInfo", user.toPlatformUser());
		});

		endpoint.handle(RequestOauth2TicketCommand.COMMAND, (from, command) -> {
			PlatformUser bound = ((RequestOauth2TicketCommand) command).getPlatformUser();
			EndpointData.User user = bound == null ? null : data.user(bound);
			if (user == null) {
				throw new IllegalArgumentException("no such user on this endpoint");
			}
			return EndpointCommands.answer("ticket", user.openId + "-" + UUID.randomUUID().toString().replace("-", ""));
		});

		endpoint.pushable(RemoteBindClientWithUserCommand.COMMAND, args -> {
			RemoteBindClientWithUserCommand push = new RemoteBindClientWithUserCommand();
			push.setPlatformUser(user(data, args));
			push.setReqId(args.length > 1 ? args[1] : null);
			return push;
		});
		endpoint.pushable(RemoteBindQrodeScannedCommand.COMMAND, args -> {
			RemoteBindQrodeScannedCommand push = new RemoteBindQrodeScannedCommand();
			push.setPlatformUser(user(data, args));
			push.setBound(args.length > 1 && "bound".equals(args[1]));
			return push;
		});
		endpoint.pushable(RemoteUnbindClientWithUserCommand.COMMAND, args -> {
			RemoteUnbindClientWithUserCommand push = new RemoteUnbindClientWithUserCommand();
			push.setPlatformUser(user(data, args));
			return push;
		});
		endpoint.pushable(RemoteQueryManagableDevicesCommand.COMMAND, args -> {
			List<PlatformUser> users = new ArrayList<>();
			for (String name : args) {
				users.add(user(data, new String[] { name }));
			}
			RemoteQueryManagableDevicesCommand push = new RemoteQueryManagableDevicesCommand();
			push.setPlatformUser(users);
			return push;
		});
	}

	/** The user named by the first word. */
	private static PlatformUser user(EndpointData data, String[] args) {
		EndpointData.User user = args.length > 0 ? data.user(args[0]) : null;
		if (user == null) {
			throw new IllegalArgumentException("name one of the endpoint's users");
		}
		return user.toPlatformUser();
	}
}
