/*
 * Serializable command asking whether a resource exists at a filestation path; the no-argument
 * constructor hands the fixed command name to the base class, and the path is set afterwards.
 */
package com.belnonex.webprinter.repository.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 判断filestation指定路径资源是否存在
 */
public class UnimanFileStationExistsCommand extends AbstractCommand {

	private static final long serialVersionUID = 7361906793633671359L;

	public final static String COMMAND = "uniman.filestation.exists";

	private String path;

	public UnimanFileStationExistsCommand() {
		super(COMMAND);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
