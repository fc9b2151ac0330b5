package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

/**
 * Asks for the settings of a group; the reply carries them under "config".
 */
public class QueryConfigCommand extends AbstractCommand {

	private static final long serialVersionUID = 363811217942555001L;

	public static final String COMMAND = "QUERY_CONFIG";

	private String group;

	public QueryConfigCommand() {
		super(COMMAND);
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
