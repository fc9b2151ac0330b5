/*
 * LOGIN command that a client fills with its identity, host details and bound users. The
 * constructor gives AbstractCommand the name LOGIN. Only key and m1 carry @SensitiveField with
 * DesensitiveAction.REMOVE; every other field is plain data without that tag. Accessors store and
 * return values unchanged, with no checks on format or presence.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.desensitive.DesensitiveAction;
import com.belnonex.webprinter.wdr.model.v1_0_0.desensitive.SensitiveField;

import java.util.List;

/**
 * A client's login: its serial number and key (which signs its frames from now on), its machine,
 * version and addresses (m1, SelfCipher-encrypted), and the users bound to it.
 */
public class LoginCmd extends AbstractCommand {

	private static final long serialVersionUID = 13066269359949398L;

	public static final String COMMAND = "LOGIN";

	private String sn;
	@SensitiveField(DesensitiveAction.REMOVE)
	private String key;
	private String name;
	private String type;
	private String os;
	private String osUser;
	private String version;
	@SensitiveField(DesensitiveAction.REMOVE)
	private String m1;
	/**
	 * The three flags are primitive booleans, so an unset flag reads as false; only the string
	 * fields and the users list can be null.
	 */
	private boolean gateway;
	private boolean dev;
	private boolean testConnection;
	/**
	 * Kept by reference: the setter stores the caller's list itself, so later changes to that list
	 * are seen through this command.
	 */
	private List<PlatformUser> users;

	public LoginCmd() {
		super(COMMAND);
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsUser() {
		return osUser;
	}

	public void setOsUser(String osUser) {
		this.osUser = osUser;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getM1() {
		return m1;
	}

	public void setM1(String m1) {
		this.m1 = m1;
	}

	public boolean isGateway() {
		return gateway;
	}

	public void setGateway(boolean gateway) {
		this.gateway = gateway;
	}

	public boolean isDev() {
		return dev;
	}

	public void setDev(boolean dev) {
		this.dev = dev;
	}

	public boolean isTestConnection() {
		return testConnection;
	}

	public void setTestConnection(boolean testConnection) {
		this.testConnection = testConnection;
	}

	public List<PlatformUser> getUsers() {
		return users;
	}

	public void setUsers(List<PlatformUser> users) {
		this.users = users;
	}
}
