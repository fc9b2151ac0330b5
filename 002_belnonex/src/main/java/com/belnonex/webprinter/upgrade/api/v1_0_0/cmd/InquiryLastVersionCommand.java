/*
 * A command named INQUIRY_LAST_VERSION. It describes this client by sn, client version, customer
 * name and three operating-system strings, and lists its platform users. Every field is null until
 * set, and the constructor sets only the command name.
 */
package com.belnonex.webprinter.upgrade.api.v1_0_0.cmd;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;

/**
 * Asks for the newest client version for this system; the reply carries an UpgradeInfo under "version".
 */
public class InquiryLastVersionCommand extends AbstractCommand {

	private static final long serialVersionUID = 248192408286917919L;

	public static final String COMMAND = "INQUIRY_LAST_VERSION";

	/**
	 * The client's serial number as the sender sets it; nothing here checks its form.
	 */
	private String sn;
	private String clientVersion;
	private String customerName;
	/**
	 * The operating-system name, architecture and vendor travel as three separate strings, each
	 * stored as given.
	 */
	private String osName;
	private String osArch;
	private String osVendor;
	/**
	 * The setter stores the caller's list itself, not a copy, so later changes to that list show
	 * in the command.
	 */
	private List<PlatformUser> users;

	/**
	 * Passes COMMAND to AbstractCommand; all seven fields start null.
	 */
	public InquiryLastVersionCommand() {
		super(COMMAND);
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsArch() {
		return osArch;
	}

	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}

	public String getOsVendor() {
		return osVendor;
	}

	public void setOsVendor(String osVendor) {
		this.osVendor = osVendor;
	}

	public List<PlatformUser> getUsers() {
		return users;
	}

	public void setUsers(List<PlatformUser> users) {
		this.users = users;
	}
}
