/*
 * Serializable command asking to save a local file into the filestation repository at a target
 * path. It carries the local file's absolute path, the local repository id and the target path,
 * all filled in through setters after the no-argument constructor has registered the fixed command
 * name with the base class.
 */
package com.belnonex.webprinter.repository.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 保存文件到filestation仓库的指定位置
 */
public class UnimanFileStationSaveCommand extends AbstractCommand {

	private static final long serialVersionUID = -8272852875411331036L;

	public final static String COMMAND = "uniman.filestation.save";
	
	/**
	 * <pre>
	 * 本地文件的绝对路径
	 * </pre>
	 */
	private String localPath;
	
	/**
	 * <pre>
	 * 本地仓库id
	 * </pre>
	 */
	private String localRepoId;
	
	/**
	 * <pre>
	 * 目标文件路劲
	 * </pre>
	 */
	private String targetPath;

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalRepoId() {
		return localRepoId;
	}

	public void setLocalRepoId(String localRepoId) {
		this.localRepoId = localRepoId;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public UnimanFileStationSaveCommand() {
		super(COMMAND);
	}
	
}
