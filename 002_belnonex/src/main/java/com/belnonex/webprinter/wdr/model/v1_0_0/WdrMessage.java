/*
 * Builds and carries protocol messages made of an id, a type string, a free-form header map and a
 * typed command body. The static factories are the only way to set the type, because setType is
 * private. newRequest creates a random UUID id with type REQ and no body. newResponse and
 * newErrorResponse reuse the caller's message id with type RSP and attach a response body. newAck
 * reuses the id with type ACK and no body. No factory sets the header, so it stays null until
 * setHeader is called.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseErrorCommand;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WdrMessage<T extends Command> implements Serializable {

	private static final long serialVersionUID = -1801927699037923717L;

	private String id;
	private String type;
	private Map<String, Object> header;
	private T body;



	public T getBody() {
		return body;
	}

	public void setBody(T body) {
		this.body = body;
	}

	public static <R extends Command> WdrMessage<R> newRequest() {
		WdrMessage<R> msg = new WdrMessage<R>();
		msg.setId(UUID.randomUUID().toString());
		msg.setType("REQ");
		return msg;
	}

	/**
	 * The error body carries only the reason text; the id is copied from the request so the reply
	 * can be matched to it.
	 */
	public static WdrMessage<ResponseErrorCommand> newErrorResponse(String messageID, String errReason) {
		WdrMessage<ResponseErrorCommand> msg = new WdrMessage<ResponseErrorCommand>();
		msg.setId(messageID);
		msg.setType("RSP");
		ResponseErrorCommand cmd = new ResponseErrorCommand();
		cmd.setReason(errReason);
		msg.setBody(cmd);
		return msg;
	}

	/**
	 * The data map is installed empty, so code that fills the response can put entries into it
	 * without a null check.
	 */
	public static WdrMessage<ResponseCommand> newResponse(String messageID) {
		WdrMessage<ResponseCommand> msg = new WdrMessage<ResponseCommand>();
		msg.setId(messageID);
		msg.setType("RSP");
		ResponseCommand cmd = new ResponseCommand();
		msg.setBody(cmd);
		Map<String, Object> responseData = new HashMap<>();
		cmd.setData(responseData);
		return msg;
	}


	/**
	 * Like newRequest, this leaves the body null, so an ack carries only its id and type.
	 */
	public static <R extends Command> WdrMessage<R> newAck(String messageID) {
		WdrMessage<R> ack = new WdrMessage<R>();
		ack.setId(messageID);
		ack.setType("ACK");
		return ack;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, Object> getHeader() {
		return header;
	}

	public void setHeader(Map<String, Object> header) {
		this.header = header;
	}

	public String getType() {
		return type;
	}

	private void setType(String type) {
		this.type = type;
	}

}
