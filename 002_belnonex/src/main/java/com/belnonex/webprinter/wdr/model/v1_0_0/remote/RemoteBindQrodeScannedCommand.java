package com.belnonex.webprinter.wdr.model.v1_0_0.remote;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * Command tagged REMOTE_BIND_QRCODE_SCANNED that carries a reqId, a PlatformUser and a bound flag.
 */
public class RemoteBindQrodeScannedCommand extends AbstractCommand {
	public final static String COMMAND = "REMOTE_BIND_QRCODE_SCANNED";
	private String reqId;
	private PlatformUser platformUser;
	/**
	 * A primitive, so it defaults to false and cannot be left unset, unlike the nullable wrapper
	 * flags in other models.
	 */
	private boolean bound;
	private static final long serialVersionUID = 5266061817839908271L;

	/**
	 * @return the bound
	 */
	public boolean isBound() {
		return bound;
	}

	/**
	 * @param bound the bound to set
	 */
	public void setBound(boolean bound) {
		this.bound = bound;
	}

	/**
	 * @return the platformUser
	 */
	public PlatformUser getPlatformUser() {
		return platformUser;
	}

	/**
	 * @param platformUser
	 *            the platformUser to set
	 */
	public void setPlatformUser(PlatformUser platformUser) {
		this.platformUser = platformUser;
	}

	/**
	 * @return the reqId
	 */
	public String getReqId() {
		return reqId;
	}

	/**
	 * @param reqId
	 *            the reqId to set
	 */
	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public RemoteBindQrodeScannedCommand() {
		super(COMMAND);
	}

}
