package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

/**
 * The endpoint asks a client who it is; QueryClientInfoListener answers with its ClientInfo.
 */
public class QueryClientInfoCommand extends AbstractCommand {

	private static final long serialVersionUID = 4398046511104210943L;

	public static final String COMMAND = "QUERY_CLIENT_INFO";

	public QueryClientInfoCommand() {
		super(COMMAND);
	}
}
