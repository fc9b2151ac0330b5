package com.belnonex.webprinter.task.model.v1_0_0.cmd;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;
import java.util.List;
import java.util.Map;

/**
 * Asks the cloud to send a message to the platform users, under COMMAND: purpose names the
 * message's template and datas fill it.
 */
public class OnlineSendMessageCommand extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	public static final String COMMAND = "ONLINE_SEND_MESSAGE";

	/**
	 * The serial number of the platform that sends it.
	 */
	private String unimanSn;
	private String purpose;
	private Map<String, String> datas;
	private List<PlatformUser> platformUsers;

	public OnlineSendMessageCommand() {
		super(COMMAND);
	}

	public String getUnimanSn() {
		return unimanSn;
	}

	public void setUnimanSn(String unimanSn) {
		this.unimanSn = unimanSn;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public Map<String, String> getDatas() {
		return datas;
	}

	public void setDatas(Map<String, String> datas) {
		this.datas = datas;
	}

	public List<PlatformUser> getPlatformUsers() {
		return platformUsers;
	}

	public void setPlatformUsers(List<PlatformUser> platformUsers) {
		this.platformUsers = platformUsers;
	}
}
