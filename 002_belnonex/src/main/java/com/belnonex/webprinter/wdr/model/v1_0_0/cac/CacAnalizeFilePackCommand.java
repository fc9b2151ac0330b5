/*
 * Command object that names a repository id and a file path; its constructor passes COMMAND to
 * AbstractCommand, so every instance carries CAC_ANALIZE_FILE_PACK as its command name.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cac;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * Asks the endpoint to analyse an uploaded zip of documents (page counts).
 */
public class CacAnalizeFilePackCommand extends AbstractCommand {

	private static final long serialVersionUID = 726320459430898478L;

	public static final String COMMAND = "CAC_ANALIZE_FILE_PACK";

	/**
	 * Plain strings with no validation here; either stays null until it is set.
	 */
	private String repoId;
	private String filePath;

	public CacAnalizeFilePackCommand() {
		super(COMMAND);
	}

	public String getRepoId() {
		return repoId;
	}

	public void setRepoId(String repoId) {
		this.repoId = repoId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
