/*
 * Serializable command asking to download a file from the filestation; it carries the remote path
 * and an sn value, and its constructor passes the fixed command name to the base command.
 */
package com.belnonex.webprinter.repository.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 从filestation中下载文件
 */
public class UnimanFileStationLoadCommand extends AbstractCommand {

	private static final long serialVersionUID = 5544643551446601397L;

	public final static String COMMAND = "uniman.filestation.load";
	
	private String path;
	
	private String sn;

	public UnimanFileStationLoadCommand() {
		super(COMMAND);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
	
}
