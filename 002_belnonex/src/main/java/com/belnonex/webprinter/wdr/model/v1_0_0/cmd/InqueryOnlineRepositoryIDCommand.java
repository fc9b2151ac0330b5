/*
 * Command carrying a client sn and three operating-system descriptors (name, vendor,
 * architecture); the constructor passes INQUERY_ONLINE_REPOSITORY_ID to AbstractCommand as the
 * command name.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class InqueryOnlineRepositoryIDCommand extends AbstractCommand {

	private static final long serialVersionUID = 358001175093332841L;

	public static final String COMMAND = "INQUERY_ONLINE_REPOSITORY_ID";

	private String clientSn;
	/**
	 * The three os strings are free text with no format enforced here; any of them left unset
	 * stays null on the object.
	 */
	private String osName;
	private String osVendor;
	private String osArch;

	public InqueryOnlineRepositoryIDCommand() {
		super(COMMAND);
	}

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsVendor() {
		return osVendor;
	}

	public void setOsVendor(String osVendor) {
		this.osVendor = osVendor;
	}

	public String getOsArch() {
		return osArch;
	}

	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}
}
